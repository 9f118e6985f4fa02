/*
 * Formats a count for display, abbreviating large values in units of 万.
 */
package framework.helper;

public class CountUtil {

    public static String countAgo(int num){
        String count = "";

        // For 123456, 123456/10000 is 12, giving "12万+". From 1000000 up it caps at "99万+". 99999
        // and below, negatives included, print as plain digits.
        if(num > 99999){
            if((num/10000) > 99){
                count = "99万+";
            }else
            {
                count = (num/10000) + "万+";
            }
        }else
        {
            count = num+"";
        }

        return count;
    }
}
