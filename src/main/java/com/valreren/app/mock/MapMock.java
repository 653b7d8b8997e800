/*
 * Builds one fixed Map model sample in memory, returned alone or in a one-element list, through a
 * builder that copies nine arguments into the fields of the same name.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Map;

import java.util.ArrayList;

public class MapMock
{
    public static ArrayList<?> getMaps()
    {
        ArrayList<Map> maps = new ArrayList<Map>();
        maps.add(getMap());
        return maps;
    }

    public static Map getMap()
    {
        // The image JSON has the same eight size keys as the photo JSON in the other samples, but
        // only real is set, to an empty string, and the rest are null. Code reading it must cope
        // with no usable image. Latitude and longitude are passed as strings, tags is a JSON array
        // of one string, and position is 1.
        return getMap(
                "535d57a2790f63f47600000f",
                "¿Cómo llegar?",
                "C&oacute;mo llegar al Palacio de Cristal, Paseo Chopera, 10, 28045 Madrid.",
                "{\"real\":\"\",\"list\":null,\"detail_big\":null,\"detail_medium\":null,\"detail_medium_rect\":null,\"detail_small\":null,\"detail_carousel\":null,\"list_uncropped\":null}",
                "40.3933976",
                "-3.698558",
                "Paseo Chopera, 10, 28045 Madrid",
                "[\"Gathero\"]",
                1
        );
    }

    public static Map getMap(String id,
                             String name,
                             String description,
                             String image,
                             String latitude,
                             String longitude,
                             String address,
                             String tags,
                             Integer position)
    {
        Map map = new Map();
        map.id = id;
        map.name = name;
        map.description = description;
        map.image = image;
        map.latitude = latitude;
        map.longitude = longitude;
        map.address = address;
        map.tags = tags;
        map.position = position;
        return map;
    }
}
