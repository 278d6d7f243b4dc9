/*
 * Parses a URL string into scheme, host, port and path for the http, https, ws and wss schemes
 * through Host.create. Host.getUrl rebuilds a string from those parts. The outer class only holds
 * the logger that create uses to report the host and port it parsed.
 */
package com.alrilor.android.util;

public class HostUtility {
    private static Logger logger = Logger.getLogger(HostUtility.class);

    public static Logger getLogger() {
        return logger;
    }

    public static class Host {
        public String scheme;
        public String host;
        public boolean secure;
        public int port;
        public String path;

        /**
         * Returns null for null input or for any other scheme. The scheme test ignores case, but
         * the host and path keep the case they were written in.
         */
        public static Host create(String url) {
            Host ret = null;
            if (url == null) {
                return ret;
            } else {
                url = url.trim();
            }
            ret = new Host();

            if (url.toLowerCase().startsWith("https://")) {
                ret.setScheme("https");
                ret.setSecure(true);
            } else if (url.toLowerCase().startsWith("http://")) {
                ret.setScheme("http");
                ret.setSecure(false);
            } else if (url.toLowerCase().startsWith("wss://")) {
                ret.setScheme("wss");
                ret.setSecure(true);
            } else if (url.toLowerCase().startsWith("ws://")) {
                ret.setScheme("ws");
                ret.setSecure(false);
            } else {
                return null;
            }
            // Drops everything up to and including "://", leaving host, optional port and path.
            url = url.substring(url.indexOf("://") + 3);
            if (url.contains(":") && (!url.contains("/") || url.indexOf(":") < url.indexOf("/"))) {
                String host = url.substring(0, url.indexOf(":"));
                String portStr = url.substring(url.indexOf(":") + 1);
                ret.setHost(host);
                if (portStr.contains("/")) {
                    portStr = portStr.substring(0, portStr.indexOf('/'));
                }
                getLogger().i("host_path:" + host);
                getLogger().i("portStr:" + portStr);
                try {
                    ret.setPort(Integer.parseInt(portStr));
                } catch (Exception e1) {
                    getLogger().e(e1);
                    ret.setPort(ret.isSecure() ? 443 : 80);
                }
                if (url.contains("/")) {
                    ret.setPath(url.substring(url.indexOf("/")));
                }
            } else {
                // Without an explicit port, the default follows the secure flag. The host runs up
                // to the first '/', and the path keeps its leading '/'; with no '/', path stays
                // null.
                if (ret.isSecure())
                    ret.setPort(443);
                else
                    ret.setPort(80);
                if (url.contains("/")) {
                    ret.setHost(url.substring(0, url.indexOf("/")));
                    ret.setPath(url.substring(url.indexOf("/")));
                } else {
                    ret.setHost(url);
                }
            }
            return ret;
        }

        public String getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }

        public int getPort() {
            return port;
        }

        public String getScheme() {
            return scheme;
        }

        public String getUrl() {
            return new StringBuffer().append(getScheme()).append("://")
                    .append(getHost()).append(":").append(getPort())
                    .append(getPath() == null ? "" : getPath()).toString();
        }

        public boolean isSecure() {
            return secure;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public void setSecure(boolean secure) {
            this.secure = secure;
        }
    }
}
