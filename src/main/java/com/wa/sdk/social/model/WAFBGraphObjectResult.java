package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGraphObjectResult extends WAResult {

    private final List<WAFBGraphObject> objects = new ArrayList<>();

    public WAFBGraphObjectResult() {
    }

    public WAFBGraphObjectResult(int code, String message) {
        super(code, message);
    }

    public List<WAFBGraphObject> getObjects() {
        return objects;
    }

    public void add(WAFBGraphObject item) {
        if (item != null) {
            objects.add(item);
        }
    }

    public void addAll(Collection<WAFBGraphObject> items) {
        if (items != null) {
            for (WAFBGraphObject item : items) {
                add(item);
            }
        }
    }
}
