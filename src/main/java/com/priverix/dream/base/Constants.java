/*
 * Shared mutable static price bounds and step, all zero until assigned.
 */
package com.priverix.dream.base;

/**
 * @Description 常量值
 */
public class Constants {
    public  static  int lowPrice ;
    public  static  int highPrice ;
    public  static  int step ;
}
