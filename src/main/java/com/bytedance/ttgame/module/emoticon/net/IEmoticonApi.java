/*
 * Declares the module's server calls: fetching all albums and fetching emoticon details by id
 * under /gimg/api/v1, plus downloadFile taking a url, a header map and a list of extra items. The
 * album and emoticon calls are typed on FetchResponse and EmoticonsByIdsResponse, whose code,
 * message and data fields callers read.
 */
package com.bytedance.ttgame.module.emoticon.net;

import g.wrapper.baselib.ttnet.cw;
import g.wrapper.baselib.ttnet.dx;
import g.wrapper.baselib.ttnet.ec;
import g.wrapper.baselib.ttnet.ef;
import g.wrapper.baselib.ttnet.ei;
import g.wrapper.baselib.ttnet.em;
import g.wrapper.baselib.ttnet.eu;
import g.wrapper.baselib.ttnet.fb;
import g.wrapper.baselib.ttnet.fe;
import g.wrapper.baselib.ttnet.fg;
import g.wrapper.baselib.ttnet.fs;

import java.util.List;
import java.util.Map;

public interface IEmoticonApi {

    /**
     * 获取所有表情专辑
     */
    @eu(a = "/gimg/api/v1/albums")
    cw<FetchResponse> fetch(@ec Map<String, Object> params);

    /**
     * 根据id获取表情信息
     */
    @eu(a = "/gimg/api/v1/emoticons-by-ids")
    cw<EmoticonsByIdsResponse> downloadEmoticons(@ec Map<String, Object> params);

    /**
     * Shares the path of the map-based overload but names each parameter separately.
     */
    @eu(a = "/gimg/api/v1/emoticons-by-ids")
    cw<EmoticonsByIdsResponse> downloadEmoticons(@ef(a = "sdk_open_id") String sdk_open_id,
                                                 @ef(a = "server_id") String server_id,
                                                 @ef(a = "role_id") String role_id,
                                                 @ef(a = "emoticon_ids") List<String> emoticonIds
    );

    @fe
    @ei
    cw<fs> downloadFile(@fg String url, @fb Map<String, String> headers, @em List<dx> items);
}
