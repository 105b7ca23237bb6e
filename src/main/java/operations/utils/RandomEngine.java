package operations.utils;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;

/**
 * This class provides non-repetitive selection of elements from an array,
 * stepping through the elements in order, separately for each pocket.
 * Repetitions occur when the array size is exhausted within a session
 *
 */
public class RandomEngine {

    private static Random rnd = null;
    /**
     * Per-pocket count of indices already handed out, shared by every array that uses the same
     * pocket.
     */
    private static Dictionary<Integer, Integer> ucount = new Hashtable<Integer, Integer>();
	
	/**
	 * Helper function to create initial seed
	 */
	public static void init()
	{
		// Seeds only once; later calls keep the existing generator.
		if (rnd == null)
		{
			rnd = new Random();
			rnd.setSeed(System.currentTimeMillis());
		}
	}
	
	/**
	 * Returns the next index for the pocket, restarting at 0 once
	 * uniqueCount indices have been handed out
	 */
    public static int getInt(Integer uniqueCount, Integer pocket)  {
        int val=0;
        // A new pocket, or one that has handed out uniqueCount indices, restarts at 0. For
        // example, uniqueCount 3 yields 0, 1, 2, 0, 1, 2.
        if(ucount.get(pocket)!=null && uniqueCount>ucount.get(pocket))  {
            int count = ucount.get(pocket).intValue();
            ++count;
            ucount.put(pocket, count);
            val = ucount.get(pocket)-1;
        }
        else  {
            ucount.put(pocket, 1);
            val = 0;
        }
        return val;
    }
    
	/**
	 * Integer Getter differentiated by array ID
	 * @param data Array
	 * @param pocket Array ID
	 * @return next value of the array
	 */
	public static int getRandom(int[] data, int pocket)
	{
		// An empty array still gets index 0, so this throws ArrayIndexOutOfBoundsException.
		return data[getInt(data.length,pocket)];
	}
	
	public static String getRandom(String[] data,int pocket)
	{
        return getRandom(data,false,pocket);
    }

    public static String getRandom(String[] data, boolean female, int pocket)
    {
        String ret = data[getInt(data.length,pocket)];
        if(female)
        {
        	// Only a trailing _sir triggers the swap, but replace then changes every occurrence in
        	// the string.
        	if(ret.endsWith("_sir"))
        		ret = ret.replace("_sir", "_mam");
        }

        return ret;
    }
	
}
