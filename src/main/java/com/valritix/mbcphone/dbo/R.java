package com.valritix.mbcphone.dbo;

public final class R {
    private R() {
    }
}
