/*
 * Parses a float from text and returns 0 instead of throwing when the string is null or not a
 * number, e.g. "abc" gives 0.
 */
package cn.com.melvonex.b_module_class.clazz.util;

public class SafeFloat {


    public static float valueOf(String valueStr){
        try {
            return  Float.valueOf(valueStr);
        }catch (Exception e){
          return 0;
        }
    }
}
