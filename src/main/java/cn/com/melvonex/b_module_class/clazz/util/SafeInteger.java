/*
 * Parses an Integer from text and gives 0 for null, non-numeric or out-of-range input, e.g. "12a"
 * yields 0.
 */
package cn.com.melvonex.b_module_class.clazz.util;

public class SafeInteger {


    public static Integer valueOf(String valueStr){
        try {
            return  Integer.valueOf(valueStr);
        }catch (Exception e){
          return 0;
        }
    }
}
