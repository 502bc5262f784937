package com.wa.sdk.core;

/**
 * One entry of the SDK config: the class (value) that implements a module on a platform.
 */
public class WAComponent {

    private final String plaf;
    private final String module;
    private final String value;

    public WAComponent(String plaf, String module, String value) {
        this.plaf = plaf;
        this.module = module;
        this.value = value;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return plaf + "/" + module + "=" + value;
    }
}
