// Stands in for the webhandle framework's host; stubs/realm.properties stands in for the sign-in service.
package host;

import com.ei.inspect.handles.BuildingHandle;
import com.ei.inspect.handles.MenuHandle;
import com.ei.inspect.handles.ReportsHandle;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.ParmManipulator;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;
import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.MustacheFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Host extends HttpServlet {

	protected EntityManagerFactory factory = Persistence.createEntityManagerFactory("inspect", System.getProperties());
	protected MustacheFactory mustaches = new DefaultMustacheFactory("templates");
	protected Map<Method, Pattern> routes = new HashMap<Method, Pattern>();
	
	public Host() {
		for(Class<?> handle : new Class<?>[] {BuildingHandle.class, ReportsHandle.class, MenuHandle.class}) {
			Path base = handle.getAnnotation(Path.class);
			for(Method method : handle.getMethods()) {
				Path path = method.getAnnotation(Path.class);
				if(path != null)
					routes.put(method, Pattern.compile(((base == null ? "" : base.value()) + path.value()).replaceAll("\\{(\\w+):([^}]+)\\}", "(?<$1>$2)")));
			}
		}
	}
	
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		if(!request.authenticate(response))
			return;
		for(Map.Entry<Method, Pattern> route : routes.entrySet()) {
			Method method = route.getKey();
			Matcher matcher = route.getValue().matcher(request.getRequestURI());
			String verb = request.getMethod();
			if(matcher.matches() && (verb.equals("GET") || !method.isAnnotationPresent(GET.class)) && (verb.equals("POST") || !method.isAnnotationPresent(POST.class))) {
				RolesAllowed roles = method.isAnnotationPresent(RolesAllowed.class) ? method.getAnnotation(RolesAllowed.class) : method.getDeclaringClass().getAnnotation(RolesAllowed.class);
				if(roles != null && Arrays.stream(roles.value()).noneMatch(request::isUserInRole))
					response.sendError(HttpServletResponse.SC_FORBIDDEN);
				else
					call(method, matcher, request, response);
				return;
			}
		}
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
	}
	
	protected void call(Method method, Matcher matcher, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		EntityManager entityManager = factory.createEntityManager();
		try {
			entityManager.getTransaction().begin();
			RequestMessages messages = new RequestMessages(request);
			Location location = new Location();
			location.add(messages);
			Object[] byType = {location, messages, new ParmManipulator(request), request, response};
			Parameter[] parameters = method.getParameters();
			Object[] arguments = new Object[parameters.length];
			for(int i = 0; i < parameters.length; i++) {
				String name = parameters[i].getName();
				String value = matcher.pattern().pattern().contains("(?<" + name + ">") ? matcher.group(name) : request.getParameter(name);
				arguments[i] = value == null ? null : ParmManipulator.convert(value, parameters[i].getType());
				for(Object o : byType)
					if(parameters[i].getType().isInstance(o))
						arguments[i] = o;
			}
			Object result = method.invoke(create(method.getDeclaringClass(), entityManager), arguments);
			entityManager.getTransaction().commit();
			
			if(result instanceof Show)
				response.sendRedirect(((Show) result).getPath());
			else if(result instanceof String && method.isAnnotationPresent(Template.class)) {
				String page = render((String) result, location.getScopes());
				if(method.isAnnotationPresent(Wrap.class)) {
					location.put("body", page);
					page = render(method.getAnnotation(Wrap.class).value(), location.getScopes());
				}
				response.setContentType("text/html; charset=UTF-8");
				response.getWriter().write(page);
			}
		}
		catch(ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		finally {
			if(entityManager.getTransaction().isActive())
				entityManager.getTransaction().rollback();
			entityManager.close();
		}
	}
	
	protected Object create(Class<?> type, EntityManager entityManager) throws ReflectiveOperationException {
		Object made = type.getDeclaredConstructor().newInstance();
		for(Field field : type.getDeclaredFields()) {
			if(field.isAnnotationPresent(Resource.class)) {
				field.setAccessible(true);
				field.set(made, field.getType() == EntityManager.class ? entityManager : create(field.getType(), entityManager));
			}
		}
		return made;
	}
	
	protected String render(String name, List<Object> scopes) {
		StringWriter out = new StringWriter();
		mustaches.compile(name + ".html").execute(out, scopes);
		return out.toString();
	}
	
	public static Server start(int port) throws Exception {
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.setAuthenticator(new BasicAuthenticator());
		security.setLoginService(new HashLoginService("inspect", "stubs/realm.properties"));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setSecurityHandler(security);
		context.addServlet(new ServletHolder(new Host()), "/*");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}
	
	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("port", 8080)).join();
	}
}
