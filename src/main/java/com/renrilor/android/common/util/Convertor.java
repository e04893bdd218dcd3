package com.renrilor.android.common.util;

/**
 * Interface for generic converter
 * 
 * @param <FROM_TYPE> type from which to convert
 * @param <TO_TYPE> type to which to convert
 */
public interface Convertor<FROM_TYPE, TO_TYPE> {

	/**
	 * Performs conversion
	 * @param fromVal value to be converted
	 * @return a converted value
	 */
	TO_TYPE convert(FROM_TYPE fromVal);
}
