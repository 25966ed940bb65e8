/*
 * Parses stream server address strings into `ServerParam` objects and calls the inherited
 * `loginStream` once for each address. Addresses are split on ":", and the number of parts decides
 * how host, port and protocol are read. `run(long)` has an empty body, so all the work happens
 * when `loginStreams` is called.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.client.ServerParam;

import java.util.HashSet;
import java.util.Iterator;

public class ModifyLoginStream extends RunnableRest {

    private static final String tag = "ModifyLoginStream";

    public ModifyLoginStream() {
    }

    public void loginStreams(HashSet<String> streamInfo, String serverConfig) {
        Logger.d(tag, "actionLoginStream streamAddrs" + streamInfo);
        // A null or empty set does nothing.
        if (streamInfo != null && streamInfo.size() != 0) {
            Iterator<String> streamIterator = streamInfo.iterator();
            while (streamIterator.hasNext()) {
                String streamAddr = streamIterator.next();
                // An address that cannot be parsed yields null, and that null is still passed to
                // `loginStream`.
                ServerParam parameter = createServerParam(streamAddr);
                loginStream(parameter, serverConfig);
            }
        }
    }

    private ServerParam createServerParam(String streamAddrs) {
        // An empty or null address gives null.
        if (TextUtils.isEmpty(streamAddrs)) {
            return null;
        }
        String[] streamInfo = streamAddrs.split(":");
        ServerParam parameter = new ServerParam();
        // A bare host, such as "h1", is read as host h1, port 80, protocol http.
        if (streamInfo.length == 1) {
            parameter.setHost(streamInfo[0]);
            parameter.setPort(80);
            parameter.setProtocol("http");
            Logger.d(tag, "createServerParam length == 1, parameter: " + parameter.toString());
            return parameter;
        } else if (streamInfo.length == 2) {
            if (streamInfo[0].startsWith("http")) {
                if (streamInfo[1].startsWith("//")) {
                    streamInfo[1] = streamInfo[1].substring(2);
                }
                parameter.setHost(streamInfo[1]);
                parameter.setProtocol(streamInfo[0]);
                if (streamInfo[0].equalsIgnoreCase("http")) {
                    parameter.setPort(80);
                } else if (streamInfo[0].equalsIgnoreCase("https")) {
                    parameter.setPort(443);
                } else {
                    Logger.e(tag, "invalid proto type");
                    return null;
                }
            } else {
                parameter.setHost(streamInfo[0]);
                // A non-numeric port throws `NumberFormatException`, which is not caught here.
                parameter.setPort(Integer.valueOf(streamInfo[1]).intValue());
                // Matched on the whole string's ending, so "h1:8443" and "h1:1443" both become
                // https; "h1:8080" becomes http.
                if (streamAddrs.endsWith("443")) {
                    parameter.setProtocol("https");
                } else {
                    parameter.setProtocol("http");
                }
            }
            Logger.d(tag, "createServerParam length == 2, parameter: " + parameter.toString());
            return parameter;
        } else if (streamInfo.length == 3) {
            if (streamInfo[1].startsWith("//")) {
                streamInfo[1] = streamInfo[1].substring(2);
            }
            parameter.setHost(streamInfo[1]);
            parameter.setPort(Integer.valueOf(streamInfo[2]).intValue());
            parameter.setProtocol(streamInfo[0]);
            Logger.d(tag, "createServerParam length == 3, parameter: " + parameter.toString());
            return parameter;
        } else {
            // Four or more parts, such as an address with extra colons, give null.
            Logger.e(tag, "the format of streamAddrs returned by pass-server is invalid");
            return null;
        }
    }

    @Override
    public void run(long taskParam) {

    }

}
