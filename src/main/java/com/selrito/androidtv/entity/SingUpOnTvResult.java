/*
 * Parses a server JSON reply into a result that carries only return_code and return_msg. A missing
 * code defaults to -1000 and a missing message to a fixed text. Parse errors are printed and the
 * object is still returned, so callers read its return code to learn the outcome.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.utility.JsonData;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SingUpOnTvResult extends CommonEntity {

	public static CommonEntity paserjson(String jsonDataResult) {
		return paserjson_2(jsonDataResult);
	}

	public static SingUpOnTvResult paserjson_2(String jsonDataResult) {
		SingUpOnTvResult singUpOnResult = new SingUpOnTvResult();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonDataResult);
			JSONObject object = (JSONObject) jsonParser.nextValue();

			// check server response
			int responseCode = JsonData.getInt(object, "return_code",
					-1000);

			singUpOnResult.setReturnCode(responseCode);
			singUpOnResult.setReturnMsg(JsonData.getString(object,
					"return_msg", "\u6570\u636e\u8fd4\u56de\u9519\u8bef\n\u8bf7\u7a0d\u540e\u91cd\u8bd5\u6216\u8054\u7cfb\u5ba2\u670d\u4eba\u5458"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return singUpOnResult;
	}

}
