package support;

/**
 * A two-stage running sum (as in a Fletcher checksum): {@link #first} adds up
 * the values given to {@link #step(int)}, {@link #second} adds up the
 * successive values of {@link #first}.
 */
public class Accumulator
{
	public int first;
	public int second;

	/**
	 * Adds a value to the sums.
	 *
	 * @return the new second sum
	 */
	public int step(int value)
	{
		first += value;
		second += first;
		return second;
	}
}
