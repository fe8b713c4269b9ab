package com.jaltetor.upgradecore.listener;

import com.lzy.okgo.u12be.u220;
import com.lzy.okserver.u3f2.u3f2_2;

import java.io.File;

/**
 * Supplies empty bodies for every callback, so subclasses override only the ones they need.
 */
public abstract class AbstractFileCallback extends u3f2_2 {

    public AbstractFileCallback() {
        // Defaults to a null tag.
        this(null);
    }

    public AbstractFileCallback(Object tag) {
        super(tag);
    }

    @Override
    public void Փ(u220 progress) {
    }

    @Override
    public void 㚉(u220 progress) {
    }

    @Override
    public void 㺘(u220 progress) {
    }

    @Override
    public void ϲ(u220 progress) {

    }

    public void ϲ(File file, u220 progress) {

    }

}
