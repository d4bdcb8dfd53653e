// A stand-in for the platform's query language: matches records against the query text the client sends.
package platformstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Forms: {@code $col<op>"value"} (op one of : = != < <= > >=), {@code $id:r…}, {@code $col:=exists(true|false)},
 * {@code $col:=locationBounds(s,w,n,e)}, {@code $col:=reference(r…)}, juxtaposition as AND, parentheses,
 * {@code ""} for all, and bare words or phrases matching String-like values. Conditions (or queries) that
 * can't be evaluated on the server are dropped (match), as the client filters again locally.
 */
final class RecordQuery {

    private static final List<String> OPERATORS = List.of(":=", "!=", "<=", ">=", ":", "=", "<", ">");
    private static final Pattern DURATION = Pattern.compile("^([+-])(?:(\\d+)\\.)?(\\d+):(\\d+)(?::(\\d+))?$");
    private final String text;
    private final ZoneId zone;
    private final String user;
    private int position;

    private RecordQuery(String text, ZoneId zone, String user) {
        this.text = text;
        this.zone = zone;
        this.user = user;
    }

    /** A predicate over stored records; timezone and user name resolve relative dates and "_self". */
    static Predicate<JsonObject> parse(String query, String timezone, String userName) {
        if (query == null) return record -> true;
        ZoneId zone;
        try {
            zone = timezone == null ? ZoneOffset.UTC : ZoneId.of(timezone);
        } catch (DateTimeException e) {
            zone = ZoneOffset.UTC;
        }
        RecordQuery parser = new RecordQuery(query, zone, userName);
        try {
            Predicate<JsonObject> predicate = parser.sequence();
            if (parser.position < query.length()) throw new IllegalArgumentException("Unexpected ) in query: " + query);
            return predicate;
        } catch (RuntimeException e) {
            System.err.println("Query not understood, matching all records: " + e.getMessage());
            return record -> true;
        }
    }

    private Predicate<JsonObject> sequence() {
        Predicate<JsonObject> all = record -> true;
        while (true) {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) position++;
            if (position >= text.length() || text.charAt(position) == ')') return all;
            all = all.and(term());
        }
    }

    private Predicate<JsonObject> term() {
        char c = text.charAt(position);
        if (c == '(') {
            position++;
            Predicate<JsonObject> group = sequence();
            expect(')');
            return group;
        }
        if (c != '$') {
            String word = literal().toLowerCase(Locale.ROOT);
            return record -> word.isEmpty() || record.getAsJsonObject("values").entrySet().stream()
                    .anyMatch(entry -> entry.getValue() instanceof JsonObject value && contains(value, word));
        }
        position++;
        int start = position;
        while (position < text.length() && (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) position++;
        String column = text.substring(start, position);
        String operator = OPERATORS.stream().filter(op -> text.startsWith(op, position)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No operator after $" + column + " in query: " + text));
        position += operator.length();
        if (!operator.equals(":=")) {
            String literal = literal();
            return record -> matches(field(record, column, true), operator, literal);
        }
        int open = text.indexOf('(', position);
        int close = text.indexOf(')', open);
        if (open < 0 || close < 0) throw new IllegalArgumentException("Bad function in query: " + text);
        String function = text.substring(position, open).trim();
        String[] args = text.substring(open + 1, close).replace("\"", "").split(",");
        position = close + 1;
        return switch (function) {
            case "exists" -> record -> (field(record, column, false) != null) == Boolean.parseBoolean(args[0].trim());
            case "reference" -> record -> args[0].trim().equals(Store.str(field(record, column, false), "recordId"));
            case "locationBounds" -> record -> {
                JsonObject value = field(record, column, true);
                if (value == null || !value.has("latitude")) return false;
                double latitude = value.get("latitude").getAsDouble(), longitude = value.get("longitude").getAsDouble();
                return latitude >= Double.parseDouble(args[0]) && longitude >= Double.parseDouble(args[1])
                        && latitude <= Double.parseDouble(args[2]) && longitude <= Double.parseDouble(args[3]);
            };
            default -> record -> true;
        };
    }

    private void expect(char c) {
        if (position >= text.length() || text.charAt(position) != c) throw new IllegalArgumentException("Expected " + c + " in query: " + text);
        position++;
    }

    /** A double-quoted string with \" and \\ escapes, or a run up to white space or a parenthesis. */
    private String literal() {
        StringBuilder out = new StringBuilder();
        if (text.charAt(position) == '"') {
            position++;
            while (position < text.length() && text.charAt(position) != '"') {
                if (text.charAt(position) == '\\' && position + 1 < text.length()) position++;
                out.append(text.charAt(position++));
            }
            expect('"');
        } else {
            while (position < text.length() && !Character.isWhitespace(text.charAt(position)) && "()".indexOf(text.charAt(position)) < 0) {
                out.append(text.charAt(position++));
            }
        }
        return out.toString();
    }

    /** A record's value for a column or system key as Value JSON; references give their referred value when unwrap. */
    private static JsonObject field(JsonObject record, String column, boolean unwrap) {
        JsonObject value = new JsonObject();
        switch (column) {
            case "id" -> value.addProperty("value", Store.str(record, "id"));
            case "createdAt", "updatedAt" -> {
                value.addProperty("type", "DateTime");
                value.addProperty("value", Store.str(record, column));
            }
            case "createdBy", "updatedBy" -> {
                value.addProperty("type", "User");
                value.addProperty("name", Store.str(record.getAsJsonObject(column), "name"));
            }
            default -> {
                JsonElement element = record.getAsJsonObject("values").get(column);
                value = element instanceof JsonObject object ? object : null;
            }
        }
        if (value != null && !value.has("type")) value.addProperty("type", "String");
        if (unwrap && value != null && Store.str(value, "type").startsWith("Reference")) {
            return value.get("value") instanceof JsonObject referred ? referred : null;
        }
        return value;
    }

    private boolean matches(JsonObject value, String operator, String literal) {
        if (value == null) return false;
        String type = Store.str(value, "type");
        if (operator.equals(":")) {
            switch (type) {
                case "String", "Attachment", "Array":
                    return contains(value, literal.toLowerCase(Locale.ROOT));
                case "User":
                    return literal.equals("_self") ? text(value).equals(user) : contains(value, literal.toLowerCase(Locale.ROOT));
                case "DateTime": {
                    Long time = instant(literal);
                    if (time == null) return true;
                    LocalDate day = Instant.ofEpochMilli(time).atZone(zone).toLocalDate();
                    long start = day.atStartOfDay(zone).toInstant().toEpochMilli();
                    long end = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
                    long at = Instant.parse(Store.str(value, "value")).toEpochMilli();
                    return at >= start && at < end;
                }
                default:
                    operator = "=";
            }
        }
        Integer order = order(value, type, literal);
        if (order == null) return true;
        return switch (operator) {
            case "=" -> order == 0;
            case "!=" -> order != 0;
            case "<" -> order < 0;
            case "<=" -> order <= 0;
            case ">" -> order > 0;
            default -> order >= 0;
        };
    }

    /** How a value orders against a literal of the query, or null where that type has no strict form. */
    private Integer order(JsonObject value, String type, String literal) {
        switch (type) {
            case "Number":
                try {
                    return Double.compare(value.get("value").getAsDouble(), Double.parseDouble(literal));
                } catch (NumberFormatException e) {
                    return null;
                }
            case "Boolean":
                return literal.equals("true") || literal.equals("false")
                        ? Boolean.compare(value.get("value").getAsBoolean(), Boolean.parseBoolean(literal)) : null;
            case "DateTime":
                Long time = instant(literal);
                return time == null ? null : Long.compare(Instant.parse(Store.str(value, "value")).toEpochMilli(), time);
            case "Date":
                return text(value).compareTo(date(literal));
            case "User":
                return text(value).compareTo(literal.equals("_self") ? user : literal);
            case "Array", "Location", "Object":
                return null;
            default:
                return text(value).compareTo(literal);
        }
    }

    /** Epoch ms of today/yesterday/tomorrow, a [+-][d.]h:m[:s] offset from now, yyyy-MM-dd or an ISO time. */
    private Long instant(String literal) {
        int days = List.of("yesterday", "today", "tomorrow").indexOf(literal);
        if (days >= 0) return LocalDate.now(zone).plusDays(days - 1).atStartOfDay(zone).toInstant().toEpochMilli();
        Matcher duration = DURATION.matcher(literal);
        if (duration.matches()) {
            long seconds = (duration.group(2) == null ? 0 : Long.parseLong(duration.group(2)) * 86400) + Long.parseLong(duration.group(3)) * 3600
                    + Long.parseLong(duration.group(4)) * 60 + (duration.group(5) == null ? 0 : Long.parseLong(duration.group(5)));
            return System.currentTimeMillis() + (duration.group(1).equals("-") ? -1000 : 1000) * seconds;
        }
        try {
            return literal.length() == 10 ? LocalDate.parse(literal).atStartOfDay(zone).toInstant().toEpochMilli()
                    : OffsetDateTime.parse(literal).toInstant().toEpochMilli();
        } catch (DateTimeException e) {
            return null;
        }
    }

    private String date(String literal) {
        int days = List.of("yesterday", "today", "tomorrow").indexOf(literal);
        if (days >= 0) return LocalDate.now(zone).plusDays(days - 1).toString();
        return literal.matches("^[+-]\\d+$") ? LocalDate.now(zone).plusDays(Long.parseLong(literal)).toString() : literal;
    }

    /** Whether a String-like value (String, User, Attachment, a reference to one, or an array of them) contains the lower-case word. */
    private static boolean contains(JsonObject value, String word) {
        String type = Store.str(value, "type");
        if (type == null) return false;
        if (type.startsWith("Reference")) return value.get("value") instanceof JsonObject referred && contains(referred, word);
        if (type.equals("Array")) {
            for (JsonElement element : value.getAsJsonArray("value")) if (element instanceof JsonObject item && contains(item, word)) return true;
            return false;
        }
        return List.of("String", "User", "Attachment").contains(type) && text(value).toLowerCase(Locale.ROOT).contains(word);
    }

    /** The text of a value as the client stores it for search: the value, or the name of users and attachments. */
    static String text(JsonObject value) {
        String type = Store.str(value, "type");
        if ("User".equals(type) || "Attachment".equals(type)) return Store.str(value, "name");
        if (type != null && type.startsWith("Reference")) return value.get("value") instanceof JsonObject referred ? text(referred) : "";
        JsonElement inner = value.get("value");
        return inner == null || inner.isJsonNull() ? "" : inner.isJsonPrimitive() ? inner.getAsString() : inner.toString();
    }
}
