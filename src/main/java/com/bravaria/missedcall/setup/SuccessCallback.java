/*
 * Receives the instance token and starts RegisterRequest on a new thread, which keeps its blocking
 * POST off the thread that delivers the token.
 */
package com.bravaria.missedcall.setup;

import e.a.c.b_2;

class SuccessCallback implements b_2<String> {

    final boolean enabled;

    final SubmitListener listener;

    SuccessCallback(SubmitListener listener, boolean enabled) {
        this.listener = listener;
        this.enabled = enabled;
    }

    @Override
    public void a(String token) {
        //do background call for save token on server
        Thread th = new Thread(new RegisterRequest(this, token));
        th.start();

    }
}
