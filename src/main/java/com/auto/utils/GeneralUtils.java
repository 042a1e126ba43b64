package com.auto.utils;

/**
 * GeneralHelper的另一个名字：提示与日志都在GeneralHelper里。
 */
public class GeneralUtils extends GeneralHelper {
}
