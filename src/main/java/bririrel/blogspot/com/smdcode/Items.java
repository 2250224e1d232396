/*
 * Plain holder for one database row: six public strings set once by the constructor in CSV column
 * order, then read directly by adapters, intents and tests. The fixed serialVersionUID keeps the
 * serialized form stable for intent extras.
 */
package bririrel.blogspot.com.smdcode;

import java.io.Serializable;

/**
 * Одна строка базы. Поля в порядке столбцов CSV; Serializable, так как передается в интенте.
 */
public class Items implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Code;
    public String Name;
    public String Manufacturer;
    public String Tsoklevka;
    public String Body;
    public String Parameters;

    public Items(String code, String name, String manufacturer, String tsoklevka, String body, String parameters) {
        Code = code;
        Name = name;
        Manufacturer = manufacturer;
        Tsoklevka = tsoklevka;
        Body = body;
        Parameters = parameters;
    }
}
