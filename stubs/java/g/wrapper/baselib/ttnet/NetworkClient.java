/* Stand-in for the host's network library (g.wrapper.baselib.ttnet), which no registry serves. */
package g.wrapper.baselib.ttnet;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns an interface annotated with this package's annotations into HTTP calls: the path and
 * fields from the annotations, a JSON answer read with Gson into the declared type, fs for raw.
 */
public final class NetworkClient {

    /** Host configuration: where the paths of eu go. */
    public static volatile String baseUrl;

    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> call(method, args));
    }

    private static cw<Object> call(Method method, Object[] args) {
        eu post = method.getAnnotation(eu.class);
        String url = post == null ? null : baseUrl + post.a();
        StringBuilder form = new StringBuilder();
        Map<String, String> headers = new HashMap<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof fg) {
                    url = (String) args[i];
                } else if (annotation instanceof fb && args[i] != null) {
                    headers.putAll((Map<String, String>) args[i]);
                } else if (annotation instanceof ef) {
                    addField(form, ((ef) annotation).a(), args[i]);
                } else if (annotation instanceof ec) {
                    for (Map.Entry<?, ?> field : ((Map<?, ?>) args[i]).entrySet()) {
                        addField(form, String.valueOf(field.getKey()), field.getValue());
                    }
                }
            }
        }
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        String target = url;
        return () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            headers.forEach(connection::setRequestProperty);
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + target);
            }
            if (type == fs.class) {
                return new fs(connection.getInputStream());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(reader, type);
            }
        };
    }

    private static void addField(StringBuilder form, String name, Object value) {
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                addField(form, name, element);
            }
            return;
        }
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
    }
}
