package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ImageStream implements ImageProducer {

   private Image image;
   private Image previewImage;
   private byte[] imageData;
   private final Set consumers;
   private final ImageConsumer dispatcher;
   private final ImageObserver observer;

   public ImageStream(
      Image image, ImageObserver observer) {
      this.consumers = new HashSet();
      this.dispatcher = new ConsumerBroadcaster();
      this.setImage(image);
      this.observer = observer;
   }

   public void setPreviewImage(Image pvImage) {
      this.previewImage = pvImage;
   }

   public synchronized void setImageData(byte[] imgData) {
      imageData = imgData;
      setImage(Toolkit.getDefaultToolkit().createImage(imgData));
   }

   public byte[] getImageData() {
      return imageData;
   }

   public synchronized void setImage(Image img) {
      Image previous = this.image;
      this.image = img;
      if (previous != null) {
         dispatcher.imageComplete(ImageConsumer.IMAGEABORTED);
         previous.flush();
      }

      if (observer != null) {
         dispatcher.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
         observer.imageUpdate(previewImage, ImageObserver.FRAMEBITS, -1, -1, -1, -1);
      }

      if (previewImage != null) {
         previewImage.flush();
      }

   }

   public ImageObserver getObserver() {
      return this.observer;
   }

   public Image getPreviewImage() {
      return this.previewImage;
   }

   public Image getImage() {
      return this.image;
   }

   public void addConsumer(ImageConsumer consumer) {
      if (consumer != null) {
         synchronized(this.consumers) {
            this.consumers.add(consumer);
         }
      }

   }

   public boolean isConsumer(ImageConsumer consumer) {
      synchronized(this.consumers) {
         return this.consumers.contains(consumer);
      }
   }

   public void removeConsumer(ImageConsumer consumer) {
      synchronized(this.consumers) {
         this.consumers.remove(consumer);
      }
   }

   public synchronized void startProduction(ImageConsumer consumer) {
      this.addConsumer(consumer);
      if (this.image != null) {
         this.image.getSource().startProduction(this.dispatcher);
      }

   }

   public synchronized void requestTopDownLeftRightResend(final ImageConsumer consumer) {
      if (this.image != null) {
         this.image.getSource().requestTopDownLeftRightResend(new ImageConsumer() {

            public void setProperties(Hashtable props) {
               consumer.setProperties(props);
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
               consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }

            public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
               consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }

            public void setHints(int hintFlags) {
               consumer.setHints(hintFlags);
            }

            public void setDimensions(int w, int h) {
               consumer.setDimensions(w, h);
            }

            public void setColorModel(ColorModel model) {
               consumer.setColorModel(model);
            }

            public void imageComplete(int status) {
               consumer.imageComplete(status);
            }
         });
      }

   }

   // Forwards every call from the underlying image source to all registered consumers.
   private class ConsumerBroadcaster implements ImageConsumer {

      public void setDimensions(int w, int h) {
         synchronized(ImageStream.this.consumers) {
            Set consumers = new HashSet(ImageStream.this.consumers);
            Iterator it = consumers.iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setDimensions(w, h);
            }

         }
      }

      public void setProperties(Hashtable props) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setProperties(props);
            }

         }
      }

      public void setColorModel(ColorModel model) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setColorModel(model);
            }

         }
      }

      public void setHints(int hintFlags) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setHints(hintFlags);
            }

         }
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }

         }
      }

      public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.setPixels(x, y, w, h, model, pixels, off, scansize);
            }

         }
      }

      public void imageComplete(int status) {
         synchronized(ImageStream.this.consumers) {
            Iterator it = new HashSet(ImageStream.this.consumers).iterator();

            while(it.hasNext()) {
               ImageConsumer consumer = (ImageConsumer)it.next();
               consumer.imageComplete(status);
            }

         }
      }
   }
}
