// Stand-in for org.mini2Dx:beanutils (not served): hands copyProperties on to Apache commons-beanutils.
package org.mini2Dx.beanutils;

import java.lang.reflect.InvocationTargetException;

public class BeanUtils {

    public static void copyProperties(Object dest, Object orig)
            throws IllegalAccessException, InvocationTargetException {
        org.apache.commons.beanutils.BeanUtils.copyProperties(dest, orig);
    }
}
