package net.torlevo.tech.base.bean;

/**
 * 常量集合
 */
public class HdConstant {

    /**
     * 标准字面量 1
     */
    public static final String TRUE = "1";
    /**
     * 标准字面量 0
     */
    public static final String FALSE = "0";
}
