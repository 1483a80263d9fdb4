package com.ralnoro.bluevideo.utils;

/**
 * Script for a loaded web page: its videos fill the page's width and go full screen when they
 * start playing.
 */
public class BrowserJsInject {

    /**
     * A javascript: url to load into the WebView once the page url has finished loading; for a
     * page that is not http(s) it does nothing.
     */
    public static String fullScreenByJs(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return "javascript:void(0)";
        }
        return "javascript:(function(){"
                + "var videos=document.getElementsByTagName('video');"
                + "for(var i=0;i<videos.length;i++){"
                + "var v=videos[i];"
                + "v.style.width='100%';v.style.height='auto';"
                + "if(v.getAttribute('data-fullscreen')){continue;}"
                + "v.setAttribute('data-fullscreen','1');"
                + "v.addEventListener('play',function(){"
                + "if(this.requestFullscreen){this.requestFullscreen();}"
                + "else if(this.webkitEnterFullscreen){this.webkitEnterFullscreen();}"
                + "});"
                + "}"
                + "})()";
    }
}
