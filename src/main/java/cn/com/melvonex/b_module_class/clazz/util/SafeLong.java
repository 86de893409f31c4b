/*
 * Parses a Long from text and falls back to 0 for null, malformed or out-of-range input.
 */
package cn.com.melvonex.b_module_class.clazz.util;

public class SafeLong {


    public static Long valueOf(String valueStr){
        try {
            return  Long.valueOf(valueStr);
        }catch (Exception e){
          return 0L;
        }
    }
}
