package unnamed;

public class ItemSetting {
    public String[] items = null;
    public String label = "";
    private int currentIndex = -1;
    
	public void onIntSetting(DataRecord record, byte type, int value) {}
	
    public void setFromConfig(DataRecord record, byte type, String value) {
		if( Handlers.matchesKey(type, record, StringTable.getString(742)))
		{
			if(value != null && value.trim().length() > 0)
				items = value.split(StringTable.getString(755));
			else
				items = null;
		}
		if( Handlers.matchesKey(type, record, StringTable.getString(757)))
			label = value;
	}
    
    public String pickRandom() {
    	
    	if(!hasItems())
    		return null;
    	
    	if(currentIndex<0 || currentIndex >= items.length)
    		currentIndex = (int)Math.floor(items.length * Math.random());
    	
    	return items[currentIndex];
    }
    
    public boolean hasItems() {
    	if(items == null || items.length<=0)
    		return false;
    	
    	return true;
    }
}
