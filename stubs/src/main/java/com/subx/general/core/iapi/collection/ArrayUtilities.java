/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.core.iapi.collection;

public class ArrayUtilities
{
    private ArrayUtilities()
    {
    }

    public static boolean contains(int[] array, int value)
    {
        for (int item : array)
        {
            if (item == value)
            {
                return true;
            }
        }
        return false;
    }
}
