// Stands in for the back end's timetable and journey planner: stops, lines, trips and paths from data/*.json.
package stubbackend;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.util.*;

class Transit {
	static final Gson IN = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	static final ZoneId ZONE = ZoneId.of("Europe/Rome");
	static final double WALK_MPS = 1.2, MAX_WALK_M = 1000;
	static final int CHANGE_S = 60;

	static class Agency { String agencyId, name, url, timezone, lang, phone, fareUrl, group; int id; }
	static class RouteType { int id; String name, description; }
	static class StopD { String id, code, name; double lat, lon; int pk; }
	static class Line { int pk, type, every; String routeId, agency, shortName, longName, color, days, first, last; List<String> stops; List<Integer> minutes; }
	static class TripD { int id, dir; Line line; String headsign; List<StopD> stops = new ArrayList<>(); int[] times; }
	static class Conn { int dep, arr, seq; TripD trip; StopD from, to; }

	final List<Agency> agencies;
	final List<RouteType> routeTypes;
	final List<StopD> stops;
	final List<Line> lines;
	final List<TripD> trips = new ArrayList<>();
	final List<Conn> conns = new ArrayList<>();
	final Map<String, StopD> stopById = new HashMap<>();

	Transit(Path dir) throws IOException {
		agencies = read(dir, "agencies.json", new TypeToken<List<Agency>>() {});
		routeTypes = read(dir, "route_types.json", new TypeToken<List<RouteType>>() {});
		stops = read(dir, "stops.json", new TypeToken<List<StopD>>() {});
		lines = read(dir, "lines.json", new TypeToken<List<Line>>() {});
		for (int i = 0; i < agencies.size(); i++) agencies.get(i).id = i + 1;
		for (int i = 0; i < stops.size(); i++) { stops.get(i).pk = i + 1; stopById.put(stops.get(i).id, stops.get(i)); }
		// Each line runs both ways from "first" to "last" every "every" minutes; each run is one trip.
		for (Line l : lines) {
			int n = l.stops.size(), total = l.minutes.get(n - 1), k = 0;
			for (int t = secs(l.first); t <= secs(l.last); t += l.every * 60, k++) {
				for (int dn = 0; dn < 2; dn++) {
					TripD tr = new TripD();
					tr.id = l.pk * 10000 + dn * 1000 + k; tr.dir = dn; tr.line = l; tr.times = new int[n];
					for (int i = 0; i < n; i++) {
						int j = dn == 0 ? i : n - 1 - i;
						tr.stops.add(stopById.get(l.stops.get(j)));
						tr.times[i] = t + 60 * (dn == 0 ? l.minutes.get(j) : total - l.minutes.get(j));
					}
					tr.headsign = tr.stops.get(n - 1).name;
					trips.add(tr);
					for (int i = 0; i + 1 < n; i++) {
						Conn c = new Conn();
						c.dep = tr.times[i]; c.arr = tr.times[i + 1]; c.seq = i; c.trip = tr; c.from = tr.stops.get(i); c.to = tr.stops.get(i + 1);
						conns.add(c);
					}
				}
			}
		}
		conns.sort(Comparator.comparingInt(c -> c.dep));
	}

	static <T> T read(Path dir, String name, TypeToken<T> t) throws IOException {
		return IN.fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), t.getType());
	}

	static int secs(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
	}

	static String hms(int s) { return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60); }

	static double dist(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static boolean runs(Line l, LocalDate d) { return l.days.indexOf((char) ('0' + d.getDayOfWeek().getValue())) >= 0; }

	Agency agency(String agencyId) { for (Agency a : agencies) if (a.agencyId.equals(agencyId)) return a; return null; }

	Line line(String idOrPk) {
		for (Line l : lines) if (l.routeId.equals(idOrPk) || String.valueOf(l.pk).equals(idOrPk)) return l;
		return null;
	}

	TripD trip(String id) { for (TripD t : trips) if (String.valueOf(t.id).equals(id)) return t; return null; }

	List<Line> linesAt(StopD s) { List<Line> r = new ArrayList<>(); for (Line l : lines) if (l.stops.contains(s.id)) r.add(l); return r; }

	/** Stops within radius metres of the point, nearest first; agencyId (may be null) keeps stops its lines serve. */
	List<StopD> near(double lat, double lon, double radius, String agencyId) {
		List<StopD> r = new ArrayList<>();
		for (StopD s : stops) {
			if (dist(lat, lon, s.lat, s.lon) > radius) continue;
			if (agencyId != null && linesAt(s).stream().noneMatch(l -> l.agency.equals(agencyId))) continue;
			r.add(s);
		}
		r.sort(Comparator.comparingDouble(s -> dist(lat, lon, s.lat, s.lon)));
		return r;
	}

	/** A call of a trip at one of its stops: index i into trip.stops/times. */
	static class Call { TripD trip; int i; Call(TripD t, int i) { trip = t; this.i = i; } int time() { return trip.times[i]; } }

	/** Departures at a stop on a day from second "from", in time order; route and headsign filter when not empty. */
	List<Call> departures(StopD s, LocalDate d, int from, String route, String headsign) {
		List<Call> r = new ArrayList<>();
		for (TripD t : trips) {
			if (!runs(t.line, d) || !matches(t, route, headsign)) continue;
			for (int i = 0; i + 1 < t.stops.size(); i++) if (t.stops.get(i) == s && t.times[i] >= from) r.add(new Call(t, i));
		}
		r.sort(Comparator.comparingInt(Call::time));
		return r;
	}

	static boolean matches(TripD t, String route, String headsign) {
		if (route != null && !route.isEmpty() && !t.line.routeId.equals(route) && !String.valueOf(t.line.pk).equals(route)) return false;
		return headsign == null || headsign.isEmpty() || t.headsign.equalsIgnoreCase(headsign);
	}

	/** The first day after d (within two weeks) on which any line of the given set runs, or null. */
	static LocalDate nextServiceDay(Collection<Line> ls, LocalDate d) {
		for (int i = 1; i <= 14; i++) for (Line l : ls) if (runs(l, d.plusDays(i))) return d.plusDays(i);
		return null;
	}

	/** One journey: legs of boarding/alighting connections, with the walks at both ends. */
	static class Journey { StopD first, last; double walkIn, walkOut; List<Conn[]> rides = new ArrayList<>(); }

	/**
	 * Earliest arrival by connection scan: walk to any stop within MAX_WALK_M of the origin, ride, change at a shared
	 * stop (CHANGE_S to change vehicle), walk from a stop within MAX_WALK_M to the destination. Null when nothing runs.
	 */
	Journey plan(double fLat, double fLon, double tLat, double tLon, LocalDate d, int t0) {
		Map<StopD, Integer> arr = new HashMap<>();
		Map<StopD, Conn[]> via = new HashMap<>();
		Map<TripD, Conn> boarded = new HashMap<>();
		for (StopD s : near(fLat, fLon, MAX_WALK_M, null)) arr.put(s, t0 + (int) Math.ceil(dist(fLat, fLon, s.lat, s.lon) / WALK_MPS));
		for (Conn c : conns) {
			if (c.dep < t0 || !runs(c.trip.line, d)) continue;
			Conn b = boarded.get(c.trip);
			Integer a = arr.get(c.from);
			// board, or board later where another vehicle gets there in time (no ride back to catch the same trip)
			if (a != null && (b == null || via.containsKey(c.from)) && a + (via.containsKey(c.from) ? CHANGE_S : 0) <= c.dep) boarded.put(c.trip, b = c);
			if (b != null && c.arr < arr.getOrDefault(c.to, Integer.MAX_VALUE)) { arr.put(c.to, c.arr); via.put(c.to, new Conn[] {b, c}); }
		}
		StopD best = null; double bestT = Double.MAX_VALUE;
		for (StopD s : near(tLat, tLon, MAX_WALK_M, null)) {
			if (!via.containsKey(s)) continue;
			double t = arr.get(s) + dist(s.lat, s.lon, tLat, tLon) / WALK_MPS;
			if (t < bestT) { bestT = t; best = s; }
		}
		if (best == null) return null;
		Journey j = new Journey();
		j.last = best; j.walkOut = dist(best.lat, best.lon, tLat, tLon);
		StopD s = best;
		for (Conn[] leg; (leg = via.get(s)) != null && j.rides.size() < 10; s = leg[0].from) j.rides.add(0, leg);
		j.first = s; j.walkIn = dist(fLat, fLon, s.lat, s.lon);
		return j;
	}

	/** Google encoded polyline of the given stops. */
	static String polyline(List<StopD> ss) {
		StringBuilder b = new StringBuilder();
		long pLat = 0, pLon = 0;
		for (StopD s : ss) {
			long lat = Math.round(s.lat * 1e5), lon = Math.round(s.lon * 1e5);
			enc(lat - pLat, b); enc(lon - pLon, b); pLat = lat; pLon = lon;
		}
		return b.toString();
	}

	private static void enc(long v, StringBuilder b) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) { b.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
		b.append((char) (v + 63));
	}
}
