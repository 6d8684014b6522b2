/*
 * Parses a server JSON reply into an ExperienceData that holds a return code, a message and a list
 * of program items. The code and message are always read. The "program_list" array is read only
 * when return_code is 0, and each element becomes an ExperienceProgramItemData with id, name,
 * image and url. Any parse failure is caught and printed, so an object is always returned and the
 * caller must check its return code.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.utility.JsonData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExperienceData extends CommonEntity {
	private ArrayList<ExperienceProgramItemData> exerienceList = new ArrayList<ExperienceProgramItemData>();

	public ExperienceData() {
		super();
	}

	public static CommonEntity paserjson(String jsonDataResult) {
		return paserjson_2(jsonDataResult);
	}

	public static ExperienceData paserjson_2(String jsonDataResult) {
		ExperienceData experienceData = new ExperienceData();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonDataResult);
			JSONObject object = (JSONObject) jsonParser.nextValue();

			// check server response
			int responseCode = JsonData.getInt(object, "return_code",
					-1000);

			// A missing return_code becomes -1000, so a reply without it counts as a failure and
			// its list is skipped.
			experienceData.setReturnCode(responseCode);
			experienceData.setReturnMsg(JsonData.getString(object,
					"return_msg", "\u6570\u636e\u8fd4\u56de\u9519\u8bef\n\u8bf7\u7a0d\u540e\u91cd\u8bd5\u6216\u8054\u7cfb\u5ba2\u670d\u4eba\u5458"));
			JSONArray jsonList = new JSONArray();
			// For any code other than 0, jsonList stays the new empty array and the loop adds
			// nothing.
			if (experienceData.getReturnCode() == 0) {

				jsonList = JsonData.getJSONArray(object, "program_list");

			}
			ArrayList<ExperienceProgramItemData> itemList = new ArrayList<ExperienceProgramItemData>();
			// Guards against a null result from getJSONArray. The item list then stays empty.
			if (jsonList != null) {
				for (int i = 0; i < jsonList.length(); i++) {
					// The cast throws if an element is not a JSON object. The catch then returns
					// the object with exerienceList still at its initial empty list, since
					// setExerienceList has not run yet.
					JSONObject obj = (JSONObject) jsonList.get(i);
					ExperienceProgramItemData experienceProgramItem = new ExperienceProgramItemData();
					experienceProgramItem.setId(JsonData.getString(obj,
							"id", null));
					experienceProgramItem.setName(JsonData.getString(obj,
							"name", null));
					experienceProgramItem.setImage(JsonData.getString(obj,
							"image", null));
					experienceProgramItem.setFreeVideoURL(JsonData.getString(obj,
							"url", null));
					itemList.add(experienceProgramItem);
				}
			}
			experienceData.setExerienceList(itemList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return experienceData;
	}

	/**
	 * @return the exerienceList
	 */
	public ArrayList<ExperienceProgramItemData> getExerienceList() {
		return exerienceList;
	}

	/**
	 * @param exerienceList
	 *            the exerienceList to set
	 */
	public void setExerienceList(
			ArrayList<ExperienceProgramItemData> exerienceList) {
		this.exerienceList = exerienceList;
	}

}
