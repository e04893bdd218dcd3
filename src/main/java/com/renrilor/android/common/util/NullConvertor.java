package com.renrilor.android.common.util;

/**
 * Convertor that does not do any converting.
 */
public class NullConvertor<T> implements Convertor<T, T> {

   @Override
   public T convert(T value) {
      return value;
   }

}
