/*
 * One web control of a page's control.json: on pages of the host, hide the elements that the
 * selectors in removes name and run the script.
 */
package com.android.aluaide.core.config;

public class WebControlBean {
    private String host;
    private String removes;
    private String script;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRemoves() {
        return removes;
    }

    public void setRemoves(String removes) {
        this.removes = removes;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
