package com.ogaclejapan.smarttablayout.utils;

public abstract class u553_2 {

    /**
     * The weight u3689 uses when no width is given.
     */
    protected static final float ϲ = 1.0F;

    private final CharSequence Փ;
    private final float 㺘;

    protected u553_2(CharSequence title, float weight) {
        this.Փ = title;
        this.㺘 = weight;
    }

    public CharSequence ϲ() {
        return Փ;
    }

    public float Փ() {
        return 㺘;
    }

}
