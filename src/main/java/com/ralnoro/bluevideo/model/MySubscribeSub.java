package com.ralnoro.bluevideo.model;

/**
 * An article under one of my subscriptions (MySubscribe.infolist): the same fields as Subscribe.
 */
public class MySubscribeSub extends Subscribe {
}
