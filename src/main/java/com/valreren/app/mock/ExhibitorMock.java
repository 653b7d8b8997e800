/*
 * Builds one fixed Exhibitor sample in memory, returned alone or inside a one-element list,
 * through a builder that copies each of its ten arguments into the field of the same name. Most
 * fields hold raw text that other code must parse: HTML in the description, and JSON strings for
 * the photo, map document, tags and social networks.
 */
package com.valreren.app.mock;

import com.valreren.app.model.Exhibitor;

import java.util.ArrayList;

public class ExhibitorMock
{
    /**
     * The wildcard return type hides the element type from callers; the only element is the object
     * from getExhibitor().
     */
    public static ArrayList<?> getExhibitors()
    {
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        exhibitors.add(getExhibitor());
        return exhibitors;
    }

    /**
     * Arguments are stored as given, with no parsing or checks, so a malformed JSON string only
     * fails where it is later read; position is a boxed Integer and can be null.
     */
    public static Exhibitor getExhibitor(String id,
            String name,
            String description,
            String photo,
            String url,
            String email,
            String mapDocument,
            String tags,
            String socialNets,
            Integer position)
    {
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.id = id;
        exhibitor.name = name;
        exhibitor.description = description;
        exhibitor.photo = photo;
        exhibitor.url = url;
        exhibitor.email = email;
        exhibitor.mapDocument = mapDocument;
        exhibitor.tags = tags;
        exhibitor.socialNets = socialNets;
        exhibitor.position = position;
        return exhibitor;
    }

    /**
     * The description mixes HTML entities for accented letters with <br /> breaks and Java
     * newlines, so it needs HTML rendering to read as intended.
     */
    public static Exhibitor getExhibitor()
    {
        // The photo argument is a JSON object whose eight keys each hold an image URL for one
        // display size: real, list, detail_big, detail_medium, detail_medium_rect, detail_small,
        // detail_carousel and list_uncropped. The map document is itself a JSON object with id,
        // name, description, an image object with the same eight keys, null latitude, longitude
        // and address, position 5 and an empty tags array. Tags is an empty JSON array, socialNets
        // is an array of one object with icon and url keys, and the exhibitor's own position is 1.
        return getExhibitor(
                "535d55ef790f63f57600001d",
                "Gathero",
                "Gathero es una plataforma que permite a los organizadores de eventos y conferencias crear y administrar aplicaciones m&oacute;viles para sus eventos.<br />\n" +
                        "<br />\n" +
                        "Gathero permite crear y publicar una app m&oacute;vil nativa para iOS y Android y una aplicaci&oacute;n web m&oacute;vil para el resto de dispositivos y sistemas operativos. Todo a partir de los mismos datos, pudiendo elegir el Administrador del evento el dise&ntilde;o, icono y colores de las aplicaciones.<br />\n" +
                        "<br />\n" +
                        "Gathero incrementa los beneficios de tu evento gracias a la esponsorizaci&oacute;n. Los patrocinadores podr&aacute;n esponsorizar la aplicaci&oacute;n a cambio de publicidad en la misma, incluyendo la posibilidad del env&iacute;o de mensajes push a los dispositivos desde el Backend Web de los Administradores. Los expositores podr&aacute;n aparecer en una secci&oacute;n propia con su identidad y la localizaci&oacute;n en el evento o conferencia.",
                "{\"real\":\"https://mobile.gathero.example/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"list\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/list_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"detail_big\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_big_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"detail_medium\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_medium_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"detail_medium_rect\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_medium_rect_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"detail_small\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_small_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"detail_carousel\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/carousel_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\",\"list_uncropped\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/list_uncropped_xhdpi/images/gatheromulti/80cbd64c57341e58b5de46685075f0e8dc4dc771.jpg\"}",
                "http://gathero.example",
                "info@gathero.example",
                "{\"id\":\"535d65ee790f631577000016\",\"name\":\"Zona de expositores\",\"description\":\"Zona de expositores\",\"image\":{\"real\":\"https://mobile.gathero.example/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"list\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/list_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"detail_big\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_big_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"detail_medium\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_medium_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"detail_medium_rect\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_medium_rect_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"detail_small\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/detail_small_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"detail_carousel\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/carousel_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\",\"list_uncropped\":\"https://mobile.gathero.example/media/gatheromulti/media/cache/list_uncropped_xhdpi/images/gatheromulti/a7e2da06e93f204412830ec6f5b75aae4457d7d3.png\"},\"latitude\":null,\"longitude\":null,\"address\":null,\"position\":5,\"tags\":[]}",
                "[]",
                "[{\"icon\":\"twitter\",\"url\":\"http://twitter.com/gathero_app\"}]",
                1);
    }
}
