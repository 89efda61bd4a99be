/*
 * Stand-in for Google's sign-in (OAuth consent and token), Drive (files.list) and Sheets
 * (spreadsheets.get, spreadsheets.values.get) services, served on loopback from a local data
 * folder that plays the user's Drive: each *.json file is a spreadsheet in the Sheets API's
 * Spreadsheet JSON, any other file a Drive file of its own MIME type, a sub-folder a Drive folder.
 */
package standin.google;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.sheets.v4.model.DimensionProperties;
import com.google.api.services.sheets.v4.model.GridData;
import com.google.api.services.sheets.v4.model.RowData;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GoogleStandIn
{
    private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
    /** A1 cells: none (the whole sheet), a cell, or two ends with a colon; a lone column or row is refused. */
    private static final Pattern CELLS = Pattern.compile("(?![A-Z]+$|\\d+$)([A-Z]*)(\\d*)(?::([A-Z]*)(\\d*))?");

    /** An answer with Google's JSON error body. */
    private static class Failure extends Exception
    {
        final int code;

        Failure(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    private record Grant(String redirectUri, String scope)
    {
    }

    private record Token(String scope, long expiresAt)
    {
    }

    private final HttpServer server;
    private final Path data;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private volatile long tokenLifetimeSeconds = Long.getLong("standin.google.tokenLifetime", 3600);
    /** Where the grants are kept across restarts; null keeps them in memory only. */
    private Path grants;

    public GoogleStandIn(int port, Path data) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException
    {
        GoogleStandIn standIn = new GoogleStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
        standIn.keepGrantsIn(Path.of(System.getProperty("standin.google.grants",
            System.getProperty("user.home") + "/.standin-google/grants.properties")));
        standIn.start();
        System.out.println("Google stand-in service on " + standIn.getRootUrl());
    }

    public void start()
    {
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public String getRootUrl()
    {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The lifetime of the access tokens issued from now on. */
    public void setTokenLifetimeSeconds(long seconds)
    {
        tokenLifetimeSeconds = seconds;
    }

    /** Reads the grants kept in a file, and keeps those issued from now on there too, as Google keeps its grants. */
    private void keepGrantsIn(Path file) throws IOException
    {
        if (Files.isRegularFile(file))
        {
            Properties kept = new Properties();
            try (Reader reader = Files.newBufferedReader(file))
            {
                kept.load(reader);
            }
            for (String key : kept.stringPropertyNames())
            {
                if (key.startsWith("refresh."))
                {
                    refreshTokens.put(key.substring(8), kept.getProperty(key));
                }
                else
                {
                    String[] value = kept.getProperty(key).split(" ", 2);
                    accessTokens.put(key.substring(7), new Token(value[1], Long.parseLong(value[0])));
                }
            }
        }
        grants = file;
    }

    /** Writes the refresh tokens and the unexpired access tokens, with their scopes, to the grants file. */
    private synchronized void saveGrants() throws IOException
    {
        if (grants == null)
        {
            return;
        }
        Properties kept = new Properties();
        refreshTokens.forEach((token, scope) -> kept.setProperty("refresh." + token, scope));
        accessTokens.forEach((token, t) -> {
            if (t.expiresAt() >= System.currentTimeMillis())
            {
                kept.setProperty("access." + token, t.expiresAt() + " " + t.scope());
            }
        });
        Files.createDirectories(grants.toAbsolutePath().getParent());
        try (Writer writer = Files.newBufferedWriter(grants))
        {
            kept.store(writer, "Grants of the stand-in Google service");
        }
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
            if (path.equals("/o/oauth2/auth"))
            {
                authorize(exchange, query);
                return;
            }
            if (path.equals("/token") && exchange.getRequestMethod().equals("POST"))
            {
                token(exchange, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                return;
            }
            if (path.equals("/drive/v3/files"))
            {
                checkToken(exchange, "/auth/drive");
                send(exchange, 200, listFiles(query));
                return;
            }
            String[] parts = path.split("/");
            if (parts.length >= 4 && path.startsWith("/v4/spreadsheets/"))
            {
                checkToken(exchange, "/auth/spreadsheets");
                Spreadsheet spreadsheet = findSpreadsheet(decode(parts[3]));
                if (parts.length == 6 && parts[4].equals("values"))
                {
                    send(exchange, 200, values(spreadsheet, decode(parts[5])));
                }
                else
                {
                    send(exchange, 200, get(spreadsheet, query));
                }
                return;
            }
            throw new Failure(404, "Not found: " + path);
        }
        catch (Failure f)
        {
            String status = switch (f.code)
            {
                case 400 -> "INVALID_ARGUMENT";
                case 401 -> "UNAUTHENTICATED";
                case 403 -> "PERMISSION_DENIED";
                default -> "NOT_FOUND";
            };
            send(exchange, f.code, new GenericJson().set("error",
                new GenericJson().set("code", f.code).set("message", f.getMessage()).set("status", status)));
        }
        catch (RuntimeException e)
        {
            send(exchange, 500, new GenericJson().set("error", new GenericJson().set("code", 500).set("message", String.valueOf(e))));
        }
    }

    /** Google's consent page, played by a plain redirect with a new code. */
    private void authorize(HttpExchange exchange, Map<String, List<String>> query) throws IOException
    {
        String redirectUri = first(query, "redirect_uri");
        // Only the presence of client_id and redirect_uri is checked here, while Google refuses an
        // unknown client or a redirect URI not registered for it, and shows such refusals on an
        // error page rather than as JSON.
        if (first(query, "client_id") == null || redirectUri == null || !"code".equals(first(query, "response_type")))
        {
            send(exchange, 400, new GenericJson().set("error", "invalid_request"));
            return;
        }
        String code = UUID.randomUUID().toString();
        // The code stays good until it is exchanged, with no time limit, while Google's codes are
        // short-lived; a request without a scope is let through and its scope is stored as the
        // text "null", while Google asks for a scope.
        codes.put(code, new Grant(redirectUri, String.valueOf(first(query, "scope"))));
        String state = first(query, "state");
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
            + (state != null ? "&state=" + java.net.URLEncoder.encode(state, StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange, Map<String, List<String>> form) throws IOException
    {
        String scope;
        String refreshToken = null;
        // No client_id or client_secret is read from the form, while Google's token endpoint needs
        // the client's credentials and refuses a call without them.
        if ("authorization_code".equals(first(form, "grant_type")))
        {
            Grant grant = codes.remove(String.valueOf(first(form, "code")));
            scope = grant != null && grant.redirectUri().equals(first(form, "redirect_uri")) ? grant.scope() : null;
            refreshToken = UUID.randomUUID().toString();
        }
        else if ("refresh_token".equals(first(form, "grant_type")))
        {
            scope = refreshTokens.get(String.valueOf(first(form, "refresh_token")));
        }
        else
        {
            send(exchange, 400, new GenericJson().set("error", "unsupported_grant_type"));
            return;
        }
        if (scope == null)
        {
            send(exchange, 400, new GenericJson().set("error", "invalid_grant").set("error_description", "Bad Request"));
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, new Token(scope, System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        GenericJson answer = new GenericJson().set("access_token", accessToken).set("token_type", "Bearer")
            .set("expires_in", tokenLifetimeSeconds).set("scope", scope);
        if (refreshToken != null)
        {
            refreshTokens.put(refreshToken, scope);
            answer.set("refresh_token", refreshToken);
        }
        saveGrants();
        send(exchange, 200, answer);
    }

    private void checkToken(HttpExchange exchange, String scope) throws Failure
    {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        Token token = accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (token == null || token.expiresAt() < System.currentTimeMillis())
        {
            throw new Failure(401, "Request had invalid authentication credentials.");
        }
        // The granted scope is searched as plain text, so a token with only a Drive scope gets 403
        // on the Sheets calls, while Google's Sheets API also accepts the Drive scopes.
        if (!token.scope().contains(scope))
        {
            throw new Failure(403, "Request had insufficient authentication scopes.");
        }
    }

    private FileList listFiles(Map<String, List<String>> query) throws IOException
    {
        String mimeType = null;
        String q = first(query, "q");
        if (q != null)
        {
            // Only one mimeType equality term of Drive's query language is read; a query on
            // anything else, such as name or parents, fails here with a 500, while Google runs it.
            Matcher m = Pattern.compile("mimeType\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'").matcher(q);
            if (!m.matches())
            {
                throw new IllegalArgumentException("Unsupported query: " + q);
            }
            mimeType = m.group(1).replaceAll("\\\\(.)", "$1");
        }
        List<File> files = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(data))
        {
            for (Path path : paths.skip(1).sorted().collect(Collectors.toList()))
            {
                File file = toDriveFile(path);
                if (mimeType == null || mimeType.equals(file.getMimeType()))
                {
                    files.add(file);
                }
            }
        }
        int from = first(query, "pageToken") != null ? Integer.parseInt(first(query, "pageToken")) : 0;
        int to = Math.min(files.size(), from + (first(query, "pageSize") != null ? Integer.parseInt(first(query, "pageSize")) : 100));
        Matcher selected = Pattern.compile("files\\(([^)]*)\\)").matcher(String.valueOf(first(query, "fields")));
        String[] fields = selected.find() ? selected.group(1).split("\\s*,\\s*") : null;
        List<File> page = new ArrayList<>();
        for (File file : files.subList(from, to))
        {
            if (fields != null)
            {
                File part = new File();
                for (String field : fields)
                {
                    part.set(field, file.get(field));
                }
                file = part;
            }
            page.add(file);
        }
        // The page token is a plain offset and is set whenever files remain, even when fields asks
        // only for files(...), while Google returns nextPageToken only if the fields selection
        // names it.
        return new FileList().setFiles(page).setNextPageToken(to < files.size() ? String.valueOf(to) : null);
    }

    private File toDriveFile(Path path) throws IOException
    {
        String name = path.getFileName().toString();
        if (Files.isDirectory(path))
        {
            return new File().setId(data.relativize(path).toString()).setName(name).setMimeType("application/vnd.google-apps.folder");
        }
        if (name.endsWith(".json"))
        {
            Spreadsheet spreadsheet = read(path);
            return new File().setId(spreadsheet.getSpreadsheetId()).setName(spreadsheet.getProperties().getTitle())
                .setMimeType("application/vnd.google-apps.spreadsheet");
        }
        String mimeType = URLConnection.guessContentTypeFromName(name);
        return new File().setId(data.relativize(path).toString()).setName(name)
            .setMimeType(mimeType != null ? mimeType : "application/octet-stream");
    }

    private static Spreadsheet read(Path path) throws IOException
    {
        return JSON.fromString(Files.readString(path), Spreadsheet.class);
    }

    private Spreadsheet findSpreadsheet(String id) throws IOException, Failure
    {
        try (Stream<Path> paths = Files.walk(data))
        {
            for (Path path : paths.filter(p -> p.toString().endsWith(".json")).collect(Collectors.toList()))
            {
                Spreadsheet spreadsheet = read(path);
                if (id.equals(spreadsheet.getSpreadsheetId()))
                {
                    return spreadsheet;
                }
            }
        }
        throw new Failure(404, "Requested entity was not found.");
    }

    private Spreadsheet get(Spreadsheet spreadsheet, Map<String, List<String>> query) throws Failure
    {
        List<String> ranges = query.getOrDefault("ranges", Collections.emptyList());
        if (!ranges.isEmpty())
        {
            List<Sheet> sheets = new ArrayList<>();
            for (String range : ranges)
            {
                Sheet sheet = findSheet(spreadsheet, range);
                // Each range becomes a sheet entry of its own, even when several ranges name one
                // sheet, while Google returns that sheet once with one data entry per range; the
                // fields parameter is not applied here, though Google trims its answer to it.
                sheets.add(sheet.clone().setData(List.of(cut(sheet, range))));
            }
            spreadsheet.setSheets(sheets);
        }
        if (!"true".equals(first(query, "includeGridData")))
        {
            spreadsheet.getSheets().forEach(sheet -> sheet.setData(null));
        }
        return spreadsheet;
    }

    private ValueRange values(Spreadsheet spreadsheet, String range) throws Failure
    {
        GridData grid = cut(findSheet(spreadsheet, range), range);
        List<List<Object>> rows = new ArrayList<>();
        for (RowData row : grid.getRowData())
        {
            List<Object> values = new ArrayList<>();
            if (row.getValues() != null)
            {
                row.getValues().forEach(cell -> values.add(cell.getFormattedValue() != null ? cell.getFormattedValue() : ""));
            }
            while (!values.isEmpty() && "".equals(values.get(values.size() - 1)))
            {
                values.remove(values.size() - 1);
            }
            rows.add(values);
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isEmpty())
        {
            rows.remove(rows.size() - 1);
        }
        // The range is echoed as given, while Google answers with the A1 range it actually
        // covered, with the sheet name and full extent; an empty result keeps an empty values
        // list, which Google leaves out.
        return new ValueRange().setRange(range).setMajorDimension("ROWS").setValues(rows);
    }

    /** The sheet that an A1 range names; a quoted name may hold "!" and doubled quotes. */
    private static Sheet findSheet(Spreadsheet spreadsheet, String range) throws Failure
    {
        // A range with no sheet name, such as "A1:B2", is taken whole as a title and so gives 400
        // unless a sheet bears that title, while Google reads such a range from the first visible
        // sheet.
        String title = sheetTitle(range);
        for (Sheet sheet : spreadsheet.getSheets())
        {
            if (sheet.getProperties().getTitle().equals(title) && CELLS.matcher(cells(range)).matches())
            {
                return sheet;
            }
        }
        throw new Failure(400, "Unable to parse range: " + range);
    }

    private static String sheetTitle(String range)
    {
        if (range.startsWith("'"))
        {
            int end = range.indexOf("'!", 1);
            return (end > 0 ? range.substring(1, end) : range.substring(1, range.length() - 1)).replace("''", "'");
        }
        int bang = range.lastIndexOf('!');
        return bang >= 0 ? range.substring(0, bang) : range;
    }

    private static String cells(String range)
    {
        int bang = range.lastIndexOf('!');
        return bang >= 0 && !range.endsWith("'") ? range.substring(bang + 1) : "";
    }

    /** The sheet's grid cut to the range's cells, with its offset and one column entry a column. */
    private static GridData cut(Sheet sheet, String range)
    {
        Matcher m = CELLS.matcher(cells(range));
        m.matches();
        GridData whole = sheet.getData() != null && !sheet.getData().isEmpty() ? sheet.getData().get(0) : new GridData();
        List<RowData> rows = whole.getRowData() != null ? whole.getRowData() : List.of();
        int columns = whole.getColumnMetadata() != null ? whole.getColumnMetadata().size() : 0;
        int firstColumn = column(m.group(1), 0);
        int firstRow = m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)) - 1;
        boolean single = m.group(3) == null;
        int lastColumn = single ? (m.group(1).isEmpty() ? columns - 1 : firstColumn) : column(m.group(3), columns - 1);
        int lastRow = single ? (m.group(2).isEmpty() ? rows.size() - 1 : firstRow)
            : m.group(4).isEmpty() ? rows.size() - 1 : Integer.parseInt(m.group(4)) - 1;
        List<RowData> cutRows = new ArrayList<>();
        for (int r = firstRow; r <= Math.min(lastRow, rows.size() - 1); r++)
        {
            List<com.google.api.services.sheets.v4.model.CellData> values = rows.get(r).getValues();
            values = values == null ? List.of() : values.subList(Math.min(firstColumn, values.size()), Math.min(lastColumn + 1, values.size()));
            cutRows.add(new RowData().setValues(new ArrayList<>(values)));
        }
        List<DimensionProperties> metadata = new ArrayList<>();
        for (int c = firstColumn; c <= lastColumn; c++)
        {
            metadata.add(c < columns ? whole.getColumnMetadata().get(c) : new DimensionProperties());
        }
        return new GridData().setStartRow(firstRow).setStartColumn(firstColumn).setRowData(cutRows).setColumnMetadata(metadata);
    }

    private static int column(String letters, int otherwise)
    {
        if (letters.isEmpty())
        {
            return otherwise;
        }
        int index = 0;
        for (char letter : letters.toCharArray())
        {
            index = index * 26 + letter - 'A' + 1;
        }
        return index - 1;
    }

    private static Map<String, List<String>> parse(String raw)
    {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
        {
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                map.computeIfAbsent(key, k -> new ArrayList<>()).add(eq >= 0 ? decode(pair.substring(eq + 1)) : "");
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String key)
    {
        List<String> values = map.get(key);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    private static String decode(String text)
    {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException
    {
        byte[] bytes = JSON.toString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
