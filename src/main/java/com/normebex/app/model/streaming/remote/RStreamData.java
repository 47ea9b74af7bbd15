package com.normebex.app.model.streaming.remote;

import java.util.List;

import rd.b_2;

/**
 * Wrapper whose only field is the stream entry list, which stays null until assigned.
 */
public class RStreamData {

    @b_2("stream_data")
    public List<StreamDatum> streamData;

}
