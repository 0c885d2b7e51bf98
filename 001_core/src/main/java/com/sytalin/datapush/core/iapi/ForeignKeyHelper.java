/*
 * Translates a value shown in a foreign key item into the primary key stored on the matching item
 * of the referenced category. Each category's map from item name to key is built on first use and
 * cached for the helper's lifetime, so items changed afterwards are not seen.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QValue;

import java.util.HashMap;
import java.util.Map;

public class ForeignKeyHelper {

    private Map<QCategory, Map<String, String>> maps = new HashMap<QCategory, Map<String, String>>();

    public String getKeyValue(QForeignKeyItem fk, QValue value) {
        // Empty values yield null, as does a name with no matching item.
        if (value.isEmpty()) {
            return null;
        }
        QPrimaryKeyCategory foreignKeyCategory = fk.getForeignKeyCategory();
        Map<String, String> map = getMap(foreignKeyCategory.getCategory());
        return map.get(value.getStringRepresentation());
    }

    private Map<String, String> getMap(QCategory category) {
        Map<String, String> map = maps.get(category);
        if (map == null) {
            map = new HashMap<String, String>();
            for (QItem item : category.getItems()) {
                map.put(item.getName(), item.get(DataTableKeys.cPrimaryKeyProperty));
            }
            maps.put(category, map);
        }
        return map;
    }

}
