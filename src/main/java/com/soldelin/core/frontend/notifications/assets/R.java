package com.soldelin.core.frontend.notifications.assets;

public final class R {

    private R(){

    }
}
