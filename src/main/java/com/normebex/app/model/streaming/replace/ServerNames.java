package com.normebex.app.model.streaming.replace;

import java.util.List;

import rd.b_2;

/**
 * List wrapper for ServerName entries. The list is null until assigned.
 */
public class ServerNames {

    @b_2("server_names")
    public List<ServerName> serverNames;

}
