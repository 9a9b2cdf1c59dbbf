/*
 * Registers a libGDX Json serializer that writes a Date as its millisecond long from getTime and
 * reads that long back into a Date, returning null for null, blank or unparseable values.
 */
package json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import util.StringUtils;

import java.util.Date;

public class DateSerializer 
{
  static public void addSerializer(Json json)
  {
    json.setSerializer(Date.class, new Json.Serializer<Date>() 
    {
      @Override
      public Date read(Json json, JsonValue jsonValue, Class type) 
      {
        if ((jsonValue == null) || (StringUtils.isBlank(jsonValue.asString()))) 
        {
          return null;
        }
        // Any failure from asLong is swallowed and falls through to the null return.
        try 
        {
          return new Date(jsonValue.asLong());
        }
        catch (Exception exp) 
        {
        }
        return null;
      }
      
      @Override
      public void write(Json json, Date date, Class type) 
      {
        json.writeValue(date.getTime());
      }
    });
  }
}
