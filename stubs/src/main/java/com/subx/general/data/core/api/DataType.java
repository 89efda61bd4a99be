/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.function.Function;

public enum DataType
{
    String(text -> text),
    Integer(java.lang.Integer::valueOf),
    Double(java.lang.Double::valueOf),
    Date(text -> toDate(LocalDate.parse(text).atStartOfDay())),
    DateTime(text -> toDate(LocalDateTime.parse(text.replace(' ', 'T'))));

    public interface Parser
    {
        /** The text's value, or null where the text can't be parsed. */
        Object parse(String text);
    }

    private final Function<String, Object> parse;

    DataType(Function<String, Object> parse)
    {
        this.parse = parse;
    }

    public Parser getParser()
    {
        return text -> {
            try
            {
                return parse.apply(text.trim());
            }
            catch (RuntimeException e)
            {
                return null;
            }
        };
    }

    private static java.util.Date toDate(LocalDateTime time)
    {
        return java.util.Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
