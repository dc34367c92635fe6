package com.syrovia.data;

/**
 * 正品认证结果：the resultInfo of the printer genuine check. PrinterActivity only tells whether
 * the server sent one: present means the printer is genuine.
 */
public class GenuineInfo {
}
