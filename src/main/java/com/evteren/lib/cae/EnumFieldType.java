/*
 * The kinds of Field value; Sender chooses each one's byte encoding from these.
 */
package com.evteren.lib.cae;

/**
 * 字段类型枚举
 * 定义了常用的字段数据类型
 */
enum EnumFieldType {
    Byte,
    Short,
    Integer,
    Long,
    Array,
    String
}
