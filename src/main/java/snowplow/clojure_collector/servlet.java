/*
 * Routes every servlet lifecycle, HTTP and Object method to a Clojure function in the namespace
 * snowplow.clojure-collector.servlet, or to the inherited HttpServlet behaviour when no function
 * is present. Each method reads its Var on every call and invokes the function with this instance
 * as the first argument, followed by the Java arguments. It casts the result back to the Java
 * return type. The log, service and init overloads first try a Var whose name includes the
 * parameter types, then a shared Var, and only then the superclass. Because the namespace is
 * looked up on each call rather than cached, rebinding a function changes behaviour from the next
 * call onward.
 */
package snowplow.clojure_collector;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class servlet extends HttpServlet {

/**
 * Static field initializers run in textual order, so every Var below is interned before the static
 * block loads the namespace. internPrivate creates a Var if none exists, so a Var whose function
 * the namespace never defines stays unbound and its method uses the fallback.
 */
private static final Var mainVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-main");
private static final Var getServletContextVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletContext");
private static final Var getInitParameterVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getInitParameter");
private static final Var doPutVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doPut");
private static final Var logVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-log");
private static final Var getInitParameterNamesVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getInitParameterNames");
private static final Var doHeadVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doHead");
private static final Var doGetVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doGet");
private static final Var doPostVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doPost");
private static final Var toStringVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-toString");
private static final Var initVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-init");
private static final Var getServletConfigVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletConfig");
private static final Var doOptionsVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doOptions");
private static final Var getLastModifiedVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getLastModified");
private static final Var serviceVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-service");
private static final Var doDeleteVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doDelete");
private static final Var getServletNameVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletName");
private static final Var doTraceVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-doTrace");
private static final Var destroyVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-destroy");
private static final Var hashCodeVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-hashCode");
private static final Var cloneVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-clone");
private static final Var getServletInfoVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-getServletInfo");
private static final Var equalsVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-equals");
/**
 * The next six Vars take precedence over the shared -log, -init and -service Vars. Their names
 * carry the parameter types, so each overload can have its own function.
 */
private static final Var logStringThrowableVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-log-String-Throwable");
private static final Var logStringVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-log-String");
private static final Var initServletConfigVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-init-ServletConfig");
private static final Var initVoidVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-init-void");
private static final Var serviceHttpServletRequestHttpServletResponseVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-service-HttpServletRequest-HttpServletResponse");
private static final Var serviceServletRequestServletResponseVar = Var.internPrivate("snowplow.clojure-collector.servlet", "-service-ServletRequest-ServletResponse");

	// Loads the Clojure namespace whose functions back the methods below;
	// a method falls back to the superclass when its function is unbound or nil.
	static {
		// clojure.core/load takes a classpath-relative path without an extension.
		RT.var("clojure.core", "load").invoke("/snowplow/clojure_collector/servlet");
	}

public ServletContext getServletContext(){
	Var fn = getServletContextVar;
	// The isBound check is needed because reading an unbound Var does not yield null. Without the
	// check, the placeholder would be cast to IFn and invoked.
	Object impl = fn.isBound()?fn.get():null;
	// A function that returns something other than a ServletContext fails this cast with a
	// ClassCastException.
	return impl != null?(ServletContext)((IFn)impl).invoke(this):super.getServletContext();
}

public void log(String message, Throwable throwable){
	Var fn = logStringThrowableVar;
	Object impl = fn.isBound()?fn.get():null;
	// The shared -log Var receives both overloads. This one passes three arguments (this, message,
	// throwable), while log(String) passes two, so a single -log function must accept both
	// arities.
	if(impl != null)
		((IFn)impl).invoke(this, message, throwable);
	else {
	fn = logVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, message, throwable);
	else {
		super.log(message, throwable);
	}}
}


public String getInitParameter(String name){
	Var fn = getInitParameterVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(String)((IFn)impl).invoke(this, name):super.getInitParameter(name);
}

public void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doOptionsVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doOptions(request, response);
}}

/**
 * With no function bound, HttpServlet.service dispatches by HTTP method to doGet, doPost and the
 * others below. Each of those repeats the Var lookup.
 */
public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = serviceHttpServletRequestHttpServletResponseVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	// The shared -service function also serves the ServletRequest overload, so it may receive
	// either request type.
	fn = serviceVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
		super.service(request, response);
	}}
}

public void destroy(){
	Var fn = destroyVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this);
	else {
	super.destroy();
}}


public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doDeleteVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doDelete(request, response);
}}

public String toString(){
	Var fn = toStringVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(String)((IFn)impl).invoke(this):super.toString();
}

public Object clone() throws CloneNotSupportedException{
	Var fn = cloneVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?((IFn)impl).invoke(this):super.clone();
}

public long getLastModified(HttpServletRequest request){
	Var fn = getLastModifiedVar;
	Object impl = fn.isBound()?fn.get():null;
	// Any Number result is accepted, so a function may return an Integer or a Long. HttpServlet's
	// default of -1 means the modification time is unknown.
	return impl != null?((Number)((IFn)impl).invoke(this, request)).longValue():super.getLastModified(request);
}


public Enumeration getInitParameterNames(){
	Var fn = getInitParameterNamesVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(Enumeration)((IFn)impl).invoke(this):super.getInitParameterNames();
}


public void doTrace(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doTraceVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doTrace(request, response);
}}

public boolean equals(Object other){
	Var fn = equalsVar;
	Object impl = fn.isBound()?fn.get():null;
	// The function must return a java.lang.Boolean. Other truthy Clojure values, such as a
	// keyword, fail the cast.
	return impl != null?((Boolean)((IFn)impl).invoke(this, other)).booleanValue():super.equals(other);
}

public int hashCode(){
	Var fn = hashCodeVar;
	Object impl = fn.isBound()?fn.get():null;
	// A Long result is narrowed by intValue, keeping only its low 32 bits. For example, 4294967297
	// becomes 1.
	return impl != null?((Number)((IFn)impl).invoke(this)).intValue():super.hashCode();
}

public void log(String message){
	Var fn = logStringVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, message);
	else {
	fn = logVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, message);
	else {
		super.log(message);
	}}
}

public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException{
	Var fn = serviceServletRequestServletResponseVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	// When no function is bound, the superclass casts both arguments to their HTTP types and calls
	// the HTTP service overload above. That overload repeats the lookup, starting from the typed
	// Var, before falling back to -service.
	fn = serviceVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
		super.service(request, response);
	}}
}

public ServletConfig getServletConfig(){
	Var fn = getServletConfigVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(ServletConfig)((IFn)impl).invoke(this):super.getServletConfig();
}

public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doPutVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doPut(request, response);
}}

/**
 * If only -init is bound, it receives the config here and super.init(config) is skipped. In that
 * case the config is not stored, and the inherited getServletConfig returns null unless
 * -getServletConfig is also defined.
 */
public void init(ServletConfig config) throws ServletException{
	Var fn = initServletConfigVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, config);
	else {
	fn = initVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, config);
	else {
		// GenericServlet.init(config) stores the config and then calls the no-argument init below.
		// That init runs its own lookup, so an -init function bound later is invoked with this
		// alone.
		super.init(config);
	}}
}


public String getServletName(){
	Var fn = getServletNameVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(String)((IFn)impl).invoke(this):super.getServletName();
}

public String getServletInfo(){
	Var fn = getServletInfoVar;
	Object impl = fn.isBound()?fn.get():null;
	return impl != null?(String)((IFn)impl).invoke(this):super.getServletInfo();
}

public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doGetVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doGet(request, response);
}}

public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doPostVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doPost(request, response);
}}

public void init() throws ServletException{
	Var fn = initVoidVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this);
	else {
	// The shared -init Var is called with one argument here and with two from init(config), so it
	// must support both arities.
	fn = initVar;
	impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this);
	else {
		super.init();
	}}
}


public void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
	Var fn = doHeadVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).invoke(this, request, response);
	else {
	super.doHead(request, response);
}}

/**
 * Unlike the instance methods, no instance is passed here. The command-line strings are spread as
 * separate arguments by applyTo. An empty array gives a null seq, so the function is called with
 * no arguments.
 */
public static void main(String[] args){
	Var fn = mainVar;
	Object impl = fn.isBound()?fn.get():null;
	if(impl != null)
		((IFn)impl).applyTo(RT.seq(args));
	else {
	// With no -main function, running the class directly always ends in this exception.
	throw new UnsupportedOperationException("snowplow.clojure-collector.servlet/-main not defined");
}}


}
