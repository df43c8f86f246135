package com.torbedor.iReader.tools;

/**
 * Another name under which callers use StringUtil's checks.
 */
public class StringUtils extends StringUtil {
}
