/*
 * Puts the classes of a dex or jar file ahead of the app's own class loader entries by reflection,
 * so they win lookups over same-named classes already present. It builds a DexClassLoader for the
 * file and reads the dexElements array from the pathList field of both loaders. It then merges new
 * before old and writes the merged array back into the app loader's pathList.
 */
package com.welnemex.sdk.frame.load;

import com.black.tools.runtime.ReflexUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;

public class InjectDexUtil
{

    private static PathClassLoader getPathClassLoader()
    {
        // The cast throws ClassCastException if this class was not loaded by a PathClassLoader.
        return (PathClassLoader) InjectDexUtil.class.getClassLoader();
    }

    private static Object getPathList(Object baseDexClassLoader)
            throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException, ClassNotFoundException
    {
        // pathList is declared on BaseDexClassLoader, so the field is looked up on that class
        // rather than the loader's runtime class.
        return ReflexUtils.getField(baseDexClassLoader,
                Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    private static Object getDexElements(Object pathList)
            throws IllegalArgumentException, NoSuchFieldException, IllegalAccessException
    {

        return ReflexUtils.getField(pathList, pathList.getClass(), "dexElements");
    }

    /**
     * dex注入
     *
     * @param dexPath     Jar dex
     * @param optimizeDir dex优化输出目录
     */
    public static void injectDexAtFirst(String dexPath, String optimizeDir)
            throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException
    {

        // The new loader's parent is the app loader, and dexPath is also passed as its native
        // library search path.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, optimizeDir, dexPath,
                getPathClassLoader());
        Object dexPathList = getPathList(dexClassLoader);
        Object pathList = getPathList(getPathClassLoader());
        Object leftDexElements = getDexElements(dexPathList);
        Object rightDexElements = getDexElements(pathList);
        Object dexElements = mergeArrays(leftDexElements, rightDexElements);
        Object pathListObj = getPathList(getPathClassLoader());
        // Each call places its file ahead of everything injected before it, so the file injected
        // last is searched first.
        ReflexUtils.setField(pathListObj, pathListObj.getClass(), "dexElements", dexElements);
    }

    /**
     * The element type comes from the left array. Example: left length 1 and right length 3 give a
     * result of length 4, with left[0] at index 0 and right[0..2] at indexes 1..3.
     */
    private static Object mergeArrays(Object leftArray, Object rightArray)
    {
        Class<?> arrayClass = leftArray.getClass().getComponentType();
        int leftLength = Array.getLength(leftArray);
        int allLength = leftLength + Array.getLength(rightArray);
        Object result = Array.newInstance(arrayClass, allLength);

        for (int k = 0; k < allLength; ++k)
        {
            if (k < leftLength)
            {
                Array.set(result, k, Array.get(leftArray, k));
            }
            else
            {
                Array.set(result, k, Array.get(rightArray, k - leftLength));
            }
        }
        return result;
    }
}
