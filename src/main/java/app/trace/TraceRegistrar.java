package app.trace;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import r4.c_2;
import r4.e_2;
import r4.j_2;

// wraps the factory of every named component so that creating it is traced under the component's name
public class TraceRegistrar implements j_2 {

	@Override
	public List<c_2<?>> a(ComponentRegistrar lib) {
		List<c_2<?>> out = new ArrayList<>();
		for (c_2<?> b : lib.getComponents()) {
			String label = b.i();
			if (label != null) {
				// The lambda needs an effectively final copy because b is reassigned.
				c_2<?> inner = b;
				b = b.t(c -> traced(label, inner, c));
			}
			out.add(b);
		}
		return out;
	}

	public static Object traced(String label, c_2 inner, e_2 c) {
		try {
			KnotweedSpawner.push(label);
			return inner.h().a(c);
		}
		finally {
			// In finally so a throwing factory still pops its label.
			KnotweedSpawner.pop();
		}
	}
}
