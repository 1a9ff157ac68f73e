/*
 * A category tree node parsed from JSON. Each object supplies name, cat_id and depth. Its
 * "children" array becomes child Category objects built by the same parse, recursively. The node
 * is Serializable, and its child list is serialized along with it.
 */
package com.garmelin.pipeline.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable
{

    public int depth = 0;
    public String name, cat_id;
    /**
     * Child nodes in the order the JSON array lists them.
     */
    public ArrayList<Category> childs = new ArrayList<Category>();


    public Category()
    {

    }

    public Category(String name, String cat_id, int depth)
    {
        this.name = name;
        this.cat_id = cat_id;
        this.depth = depth;
    }

    public Category(JSONObject jsonObject)
    {
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            try
            {
                // A missing or null key falls back to "" for strings and 0 for depth.
                name = jsonObject.has("name") && !jsonObject.isNull("name") ? jsonObject.getString("name") : "";
                cat_id = jsonObject.has("cat_id") && !jsonObject.isNull("cat_id") ? jsonObject.getString("cat_id") : "";
                depth = jsonObject.has("depth") && !jsonObject.isNull("depth") ? jsonObject.getInt("depth") : 0;
                // A "children" value that is not an array, such as an object, is ignored and the
                // node gets no children.
                Object children = jsonObject.has("children") && !jsonObject.isNull("children") ? jsonObject.get("children") : null;
                if (children instanceof JSONArray)
                {
                    JSONArray jsonArray = (JSONArray) children;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject childJsonObject = jsonArray.getJSONObject(i);
                        Category cat = new Category(childJsonObject);
                        childs.add(cat);
                    }
                }
            } catch (JSONException e)
            {
                // An error keeps the fields and children parsed so far; an array element that is
                // not an object stops the loop, so later siblings are dropped.
                e.printStackTrace();
            }
        }
    }

    private JSONObject toJSON()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("name", name);
            jsonObject.put("cat_id", cat_id);
            jsonObject.put("depth", depth);
            jsonObject.put("Childrens", childs);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString()
    {
        // Returns only the name, which is null for a node built with the no-arg constructor.
        return name;
    }

    /**
     * Looks only at direct children, not deeper descendants, and matches by cat_id.
     */
    public boolean contains(Category category)
    {
        boolean result = false;
        for (Category c : childs)
        {
            if (c.cat_id.equals(category.cat_id))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
