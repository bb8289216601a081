/*
 * Stand-in for the taxi company's dispatch server, a SOAP web service that can't be had here. It
 * listens on 127.0.0.1 and answers every method of the app's protocol (SOAP 1.1, namespace
 * http://tempuri.org/) from its own state: accounts, each driver's ride, reservations, messages
 * and the rides done. The central's (the passenger's) side is plain Java calls: ofrecerServicio,
 * retirarOferta, cancelarPasajero, pagar, enviarMensaje and ofrecerReserva. Mail is written to
 * the log.
 */
package central;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Central implements HttpHandler {

	/** The fare: a base plus a rate for each kilometre driven between start and confirm. */
	public static final long TARIFA_BASE = 3500;
	public static final long TARIFA_KM = 1200;

	private static final List<String> PROTOCOLO = Arrays.asList("Iniciarlogin", "crearloginMovil",
			"ActivacionCuenta", "ReenviarCodigoActivacion", "recuperar", "Timer", "aceptarServicio",
			"rechazarServicio", "LLegueServicio", "iniciarServicio", "confirmarservicio", "negativoServicio",
			"AceptarPago", "carreraActiva", "direccionmovil", "aceptarReserva", "ReservaActiva",
			"CancelarReserva", "ListaServicio", "ConsultaPerfil", "ModificarPerfil", "EnviarComentario");
	private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Cuenta> cuentas = new HashMap<String, Cuenta>();
	private final Map<String, Conductor> conductores = new HashMap<String, Conductor>();
	private final List<Reserva> reservas = new ArrayList<Reserva>();
	private final List<String> comentarios = new ArrayList<String>();
	private int ultimoId = 0;

	static class Cuenta {
		String numero, pwd, email, apellido, nombre, codigo, serial;
		boolean activa;
	}

	static class Carrera {
		String id, direccion, barrio, nota, nombreusuario, convenio, celular, tipo, modo, fecha;
		Double latitud, longitud;
		/** OK offered, A accepted, L arrived, I started, C confirmed, P paid. */
		String estado = "OK";
		boolean enviada, cancelada;
		long inicio, fin;
		double km;
	}

	static class Reserva {
		String id, direccion, barrio, nota, tipo, movil;
		LocalDateTime fecha;
	}

	static class Conductor {
		String est = "D";
		double latitud, longitud;
		boolean posicion, retirada;
		Carrera carrera;
		Reserva reservaOfrecida;
		LinkedList<String> mensajes = new LinkedList<String>();
		List<Carrera> realizadas = new ArrayList<Carrera>();
	}

	public Central() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/conductor/webservicemobile.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	private static void log(String text) {
		System.out.println("[central] " + text);
	}

	// ---- SOAP over HTTP

	public void handle(HttpExchange exchange) throws IOException {
		String metodo = "";
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element llamada = hijos(hijos(factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getDocumentElement()).get(0)).get(0);
			metodo = llamada.getLocalName();
			List<Element> parametros = hijos(llamada);
			Object[] valores = new Object[parametros.size()];
			Class<?>[] tipos = new Class<?>[parametros.size()];
			for (int i = 0; i < valores.length; i++) {
				valores[i] = parametros.get(i).getTextContent();
				tipos[i] = String.class;
			}
			if (!PROTOCOLO.contains(metodo)) {
				throw new NoSuchMethodException(metodo);
			}
			Method method = Central.class.getMethod(metodo, tipos);
			body = "<" + metodo + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>"
					+ xml(method.invoke(this, valores)) + "</" + metodo + "Result></" + metodo + "Response>";
		} catch (Exception e) {
			Throwable causa = e instanceof InvocationTargetException ? e.getCause() : e;
			log(metodo + ": " + causa);
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(causa))
					+ "</faultstring></soap:Fault>";
		}
		byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>")
				.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, respuesta.length);
		OutputStream out = exchange.getResponseBody();
		out.write(respuesta);
		out.close();
	}

	private static List<Element> hijos(Element element) {
		List<Element> hijos = new ArrayList<Element>();
		for (Node hijo = element.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo instanceof Element) {
				hijos.add((Element) hijo);
			}
		}
		return hijos;
	}

	/** A String is text, a Map an object with its properties in order, a List a list of items. */
	private static String xml(Object valor) {
		StringBuilder xml = new StringBuilder();
		if (valor instanceof Map) {
			for (Map.Entry<?, ?> propiedad : ((Map<?, ?>) valor).entrySet()) {
				xml.append('<').append(propiedad.getKey()).append('>').append(xml(propiedad.getValue()))
						.append("</").append(propiedad.getKey()).append('>');
			}
		} else if (valor instanceof List) {
			for (Object item : (List<?>) valor) {
				xml.append("<item>").append(xml(item)).append("</item>");
			}
		} else if (valor != null) {
			xml.append(escape(valor.toString()));
		}
		return xml.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, Object> objeto(Object... propiedades) {
		Map<String, Object> objeto = new LinkedHashMap<String, Object>();
		for (int i = 0; i < propiedades.length; i += 2) {
			objeto.put((String) propiedades[i], propiedades[i + 1]);
		}
		return objeto;
	}

	private Conductor conductor(String movil) {
		Conductor conductor = conductores.get(movil);
		if (conductor == null) {
			conductor = new Conductor();
			conductores.put(movil, conductor);
		}
		return conductor;
	}

	private Carrera carrera(String movil) {
		Carrera carrera = conductor(movil).carrera;
		return carrera == null || carrera.cancelada ? null : carrera;
	}

	private static String coma(double grados) {
		return String.valueOf(grados).replace(".", ",");
	}

	// ---- Accounts

	public synchronized String Iniciarlogin(String numero, String pwd, String serial) {
		Cuenta cuenta = cuentas.get(numero);
		if (cuenta == null || !cuenta.pwd.equals(pwd)) {
			return "N";
		}
		if (!cuenta.activa) {
			return "R";
		}
		if (cuenta.serial != null && !cuenta.serial.equals(serial)) {
			return "ERROR";
		}
		cuenta.serial = serial;
		return "OK";
	}

	public synchronized String crearloginMovil(String numero, String pwd, String email, String apellido, String nombre) {
		if (cuentas.containsKey(email)) {
			return "C";
		}
		Cuenta cuenta = new Cuenta();
		cuenta.numero = numero;
		cuenta.pwd = pwd;
		cuenta.email = email;
		cuenta.apellido = apellido;
		cuenta.nombre = nombre;
		cuenta.codigo = String.valueOf(100000 + random.nextInt(900000));
		cuentas.put(email, cuenta);
		log("correo a " + email + ": su codigo de activacion es " + cuenta.codigo);
		return "OK";
	}

	/** The activation code last mailed to this account, as its owner reads it in the mail. */
	public synchronized String codigoEnviado(String email) {
		return cuentas.get(email).codigo;
	}

	public synchronized String ActivacionCuenta(String email, String codigo) {
		Cuenta cuenta = cuentas.get(email);
		if (cuenta == null || !cuenta.codigo.equals(codigo)) {
			return "ERROR";
		}
		cuenta.activa = true;
		return "OK";
	}

	public synchronized String ReenviarCodigoActivacion(String email) {
		Cuenta cuenta = cuentas.get(email);
		if (cuenta == null || cuenta.activa) {
			return "ERROR";
		}
		log("correo a " + email + ": su codigo de activacion es " + cuenta.codigo);
		return "OK";
	}

	public synchronized String recuperar(String numero) {
		Cuenta cuenta = cuentas.get(numero);
		if (cuenta == null) {
			return "NO";
		}
		log("correo a " + numero + ": su contrasena es " + cuenta.pwd);
		return "OK";
	}

	public synchronized Map<String, Object> ConsultaPerfil(String email) {
		Cuenta cuenta = cuentas.get(email);
		if (cuenta == null) {
			return objeto();
		}
		return objeto("nombre", cuenta.nombre, "apellido", cuenta.apellido, "celular", cuenta.numero, "correo", cuenta.email);
	}

	public synchronized String ModificarPerfil(String email, String nombre, String apellido, String celular) {
		Cuenta cuenta = cuentas.get(email);
		if (cuenta == null) {
			return "ERROR";
		}
		cuenta.nombre = nombre;
		cuenta.apellido = apellido;
		cuenta.numero = celular;
		return "OK";
	}

	public synchronized String EnviarComentario(String email, String comentario) {
		if (comentario.trim().length() == 0) {
			return "ERROR";
		}
		comentarios.add(email + ": " + comentario);
		return "OK";
	}

	public synchronized List<String> comentarios() {
		return new ArrayList<String>(comentarios);
	}

	// ---- The driver's position and what is new for him

	public synchronized Map<String, Object> Timer(String latitud, String longitud, String movil, String est, String panico) {
		Conductor conductor = conductor(movil);
		double lat = Double.parseDouble(latitud.replace(",", "."));
		double lon = Double.parseDouble(longitud.replace(",", "."));
		Carrera carrera = conductor.carrera;
		if (carrera != null && carrera.estado.equals("I") && !carrera.cancelada && conductor.posicion) {
			carrera.km += kilometros(conductor.latitud, conductor.longitud, lat, lon);
		}
		conductor.latitud = lat;
		conductor.longitud = lon;
		conductor.posicion = true;
		conductor.est = est;
		if (conductor.retirada) {
			conductor.retirada = false;
			return objeto("patron", "r");
		}
		if (carrera != null && carrera.cancelada) {
			return objeto("patron", "U");
		}
		if (carrera != null && carrera.estado.equals("OK") && !carrera.enviada) {
			carrera.enviada = true;
			return objeto("patron", "c", "direccion", carrera.direccion, "barrio", carrera.barrio, "nota", carrera.nota,
					"nombreusuario", carrera.nombreusuario, "convenio", carrera.convenio, "celular", carrera.celular,
					"tipo", carrera.tipo, "modo", carrera.modo);
		}
		if (carrera != null && carrera.estado.equals("P")) {
			conductor.carrera = null;
			return tarifa("F", carrera);
		}
		if (!conductor.mensajes.isEmpty()) {
			return objeto("patron", "M", "mensaje", conductor.mensajes.removeFirst());
		}
		if (conductor.reservaOfrecida != null) {
			Reserva reserva = conductor.reservaOfrecida;
			conductor.reservaOfrecida = null;
			return objeto("patron", "B", "direccion", reserva.direccion, "barrio", reserva.barrio, "nota", reserva.nota,
					"tiempo", reserva.fecha.format(FECHA), "tipo", reserva.tipo, "idcarrera", reserva.id);
		}
		if (carrera != null && carrera.estado.equals("I")) {
			return tarifa("T", carrera);
		}
		return objeto("patron", "N");
	}

	private static Map<String, Object> tarifa(String patron, Carrera carrera) {
		long segundos = ((carrera.fin > 0 ? carrera.fin : System.currentTimeMillis()) - carrera.inicio) / 1000;
		return objeto("patron", patron, "costo", "$ " + Math.round(TARIFA_BASE + TARIFA_KM * carrera.km),
				"tiempo", String.format(Locale.US, "%02d:%02d:%02d", segundos / 3600, segundos / 60 % 60, segundos % 60),
				"distancia", String.format(Locale.US, "%.2f", carrera.km));
	}

	/** Great-circle distance in km. */
	static double kilometros(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- A ride, driver's side

	public synchronized String aceptarServicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null || !carrera.estado.equals("OK")) {
			return "NO";
		}
		carrera.estado = "A";
		return "OK";
	}

	public synchronized String rechazarServicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null || !carrera.estado.equals("OK")) {
			return "N";
		}
		conductor(movil).carrera = null;
		return "OK";
	}

	public synchronized String LLegueServicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null || !(carrera.estado.equals("A") || carrera.estado.equals("L"))) {
			return "N";
		}
		carrera.estado = "L";
		return "OK";
	}

	public synchronized String iniciarServicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null || carrera.estado.equals("OK")) {
			return "ERROR";
		}
		if (!(carrera.estado.equals("A") || carrera.estado.equals("L"))) {
			return "YA";
		}
		carrera.estado = "I";
		carrera.inicio = System.currentTimeMillis();
		carrera.km = 0;
		return "OK";
	}

	public synchronized String confirmarservicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null) {
			return "ERROR";
		}
		if (carrera.estado.equals("I")) {
			carrera.estado = "C";
			carrera.fin = System.currentTimeMillis();
		}
		return carrera.estado.equals("C") || carrera.estado.equals("P") ? "OK" : "NO";
	}

	public synchronized String negativoServicio(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null) {
			return "N";
		}
		if (carrera.estado.equals("L")) {
			conductor(movil).carrera = null;
			log("servicio " + carrera.id + " negativo: el pasajero no salio");
			return "OK";
		}
		return carrera.estado.equals("A") ? "Debe notificar su llegada antes de reportar el servicio negativo"
				: "El servicio ya fue iniciado";
	}

	public synchronized String AceptarPago(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null) {
			return "ERROR";
		}
		if (!carrera.estado.equals("P")) {
			return "NO";
		}
		conductor(movil).carrera = null;
		return "OK";
	}

	public synchronized List<Object> carreraActiva(String movil) {
		List<Object> lista = new ArrayList<Object>();
		Carrera carrera = carrera(movil);
		if (carrera != null) {
			lista.add(objeto("direccion", carrera.direccion, "barrio", carrera.barrio, "fecha", carrera.fecha,
					"movil", movil, "nota", carrera.nota, "idcarrera", carrera.id,
					"estado", carrera.estado.equals("P") ? "C" : carrera.estado, "nombreusuario", carrera.nombreusuario,
					"convenio", carrera.convenio, "celular", carrera.celular));
		}
		return lista;
	}

	public synchronized List<Object> direccionmovil(String movil) {
		List<Object> lista = new ArrayList<Object>();
		Carrera carrera = carrera(movil);
		if (carrera != null && carrera.latitud != null) {
			lista.add(objeto("latitud", coma(carrera.latitud), "longitud", coma(carrera.longitud)));
		}
		return lista;
	}

	public synchronized List<Object> ListaServicio(String email) {
		List<Object> lista = new ArrayList<Object>();
		for (Carrera carrera : conductor(email).realizadas) {
			lista.add(objeto("direccion", carrera.direccion, "barrio", carrera.barrio, "fecha", carrera.fecha,
					"pago", tarifa("F", carrera).get("costo")));
		}
		return lista;
	}

	// ---- Reservations

	private Reserva reservaDe(String movil) {
		Reserva primera = null;
		for (Reserva reserva : reservas) {
			if (movil.equals(reserva.movil) && (primera == null || reserva.fecha.isBefore(primera.fecha))) {
				primera = reserva;
			}
		}
		return primera;
	}

	public synchronized String aceptarReserva(String movil, String idcarrera) {
		Reserva ofrecida = null;
		for (Reserva reserva : reservas) {
			if (reserva.id.equals(idcarrera)) {
				ofrecida = reserva;
			}
		}
		if (ofrecida == null || ofrecida.movil != null) {
			return "ERROR";
		}
		for (Reserva reserva : reservas) {
			if (movil.equals(reserva.movil) && Math.abs(Duration.between(reserva.fecha, ofrecida.fecha).toMinutes()) < 120) {
				return "NO";
			}
		}
		ofrecida.movil = movil;
		return "OK";
	}

	public synchronized Map<String, Object> ReservaActiva(String usuario) {
		Reserva reserva = reservaDe(usuario);
		if (reserva == null) {
			return objeto("estado", "NO");
		}
		return objeto("estado", "OK", "direccion", reserva.direccion + " " + reserva.barrio, "nota", reserva.nota,
				"fecha", reserva.fecha.format(FECHA), "movil", reserva.movil);
	}

	public synchronized String CancelarReserva(String usuario) {
		Reserva reserva = reservaDe(usuario);
		if (reserva == null || Duration.between(LocalDateTime.now(), reserva.fecha).toMinutes() < 180) {
			return "NO";
		}
		reservas.remove(reserva);
		return "OK";
	}

	// ---- The central's side

	/** A passenger asks for a taxi and the central offers it to this driver; pickup may be null. */
	public synchronized String ofrecerServicio(String movil, String direccion, String barrio, String nota,
			String nombreusuario, String convenio, String celular, String tipo, String modo, Double latitud, Double longitud) {
		Carrera carrera = new Carrera();
		carrera.id = String.valueOf(++ultimoId);
		carrera.direccion = direccion;
		carrera.barrio = barrio;
		carrera.nota = nota;
		carrera.nombreusuario = nombreusuario;
		carrera.convenio = convenio;
		carrera.celular = celular;
		carrera.tipo = tipo;
		carrera.modo = modo;
		carrera.latitud = latitud;
		carrera.longitud = longitud;
		carrera.fecha = LocalDateTime.now().format(FECHA);
		conductor(movil).carrera = carrera;
		return carrera.id;
	}

	/** The central gives the offered ride to another driver. */
	public synchronized void retirarOferta(String movil) {
		Conductor conductor = conductor(movil);
		if (conductor.carrera != null && conductor.carrera.estado.equals("OK")) {
			conductor.carrera = null;
			conductor.retirada = true;
		}
	}

	public synchronized void cancelarPasajero(String movil) {
		Carrera carrera = conductor(movil).carrera;
		if (carrera != null) {
			carrera.cancelada = true;
		}
	}

	/** The passenger pays a confirmed ride; false when there is none. Timer then tells the driver once. */
	public synchronized boolean pagar(String movil) {
		Carrera carrera = carrera(movil);
		if (carrera == null || !carrera.estado.equals("C")) {
			return false;
		}
		carrera.estado = "P";
		conductor(movil).realizadas.add(carrera);
		return true;
	}

	/** The state (D available, O busy) the driver last reported. */
	public synchronized String estadoConductor(String movil) {
		return conductor(movil).est;
	}

	public synchronized void enviarMensaje(String movil, String mensaje) {
		conductor(movil).mensajes.add(mensaje);
	}

	public synchronized String ofrecerReserva(String movil, String direccion, String barrio, String nota,
			LocalDateTime fecha, String tipo) {
		Reserva reserva = new Reserva();
		reserva.id = String.valueOf(++ultimoId);
		reserva.direccion = direccion;
		reserva.barrio = barrio;
		reserva.nota = nota;
		reserva.fecha = fecha;
		reserva.tipo = tipo;
		reservas.add(reserva);
		conductor(movil).reservaOfrecida = reserva;
		return reserva.id;
	}
}
