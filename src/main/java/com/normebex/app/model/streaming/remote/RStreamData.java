/*
 * Gson model of a response whose stream_data key holds a list of StreamDatum entries.
 */
package com.normebex.app.model.streaming.remote;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RStreamData {

    @SerializedName("stream_data")
    public List<StreamDatum> streamData;

}
