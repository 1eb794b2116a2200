/*
 * Robolectric tests of the settings screen: the defaults it shows, saving with Salva and reading
 * back in a new instance, non-numeric input, the rejection when the terminal number is empty, and
 * Esci closing without saving. They also check that DatiTecnici1 loads the same stored values as
 * DatiTecnici. Each test starts from empty preferences under DatiTecnici.SETTINGS, because
 * Robolectric gives each test a fresh application. The testo and scrivi helpers are shared with
 * the other Robolectric classes.
 */
package com.beltetec.tbingomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {

	/**
	 * The cast to TextView covers both the edit fields and the plain text views.
	 */
	static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text only; nothing is stored until Salva is clicked.
	 */
	static void scrivi(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private SharedPreferences impostazioni() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(DatiTecnici.SETTINGS, 0);
	}

	@Test
	public void salvaEMostraLeImpostazioni() {
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		// With no saved settings, the screen shows these defaults.
		assertEquals("172.18.32.2", testo(a, R.id.edtServer1));
		assertEquals("32803", testo(a, R.id.edtPort));
		assertEquals("300", testo(a, R.id.edtTimeConnessione));
		assertEquals("0", testo(a, R.id.edtNumeroTerminale));
		assertTrue(((CheckBox) a.findViewById(R.id.chkAbilitaSuono)).isChecked());

		scrivi(a, R.id.edtServer1, "127.0.0.1");
		scrivi(a, R.id.edtPort, "4000");
		// A word where a number is expected, used to check what Salva stores in that case.
		scrivi(a, R.id.edtTimeConnessione, "presto");
		scrivi(a, R.id.edtNumeroTerminale, "12");
		scrivi(a, R.id.editcodicesala, "7");
		scrivi(a, R.id.edtToken, "gettone");
		((CheckBox) a.findViewById(R.id.chkAbilitaSuono)).setChecked(false);
		a.findViewById(R.id.btnSalva).performClick();
		// A successful save finishes the activity.
		assertTrue(a.isFinishing());

		// A second instance reads only from storage, so these checks prove the values were
		// persisted and not just left in the first screen.
		Impostazioni b = Robolectric.setupActivity(Impostazioni.class);
		assertEquals("127.0.0.1", testo(b, R.id.edtServer1));
		assertEquals("4000", testo(b, R.id.edtPort));
		// a word saves Salva's own default for that field
		assertEquals("100", testo(b, R.id.edtTimeConnessione));
		assertEquals("12", testo(b, R.id.edtNumeroTerminale));
		assertEquals("7", testo(b, R.id.editcodicesala));
		assertEquals("gettone", testo(b, R.id.edtToken));
		assertFalse(((CheckBox) b.findViewById(R.id.chkAbilitaSuono)).isChecked());
	}

	@Test
	public void datiTecnici1LeggeLeStesseImpostazioniDiDatiTecnici() {
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		scrivi(a, R.id.edtIplic1, "127.0.0.9");
		scrivi(a, R.id.edtPort, "4000");
		scrivi(a, R.id.edtTimeConnessione, "150");
		scrivi(a, R.id.edtTimeoutConnessione, "900");
		scrivi(a, R.id.edtMinimoCartelle, "4");
		((CheckBox) a.findViewById(R.id.chkAbilitaSuono)).setChecked(false);
		a.findViewById(R.id.btnSalva).performClick();

		// DatiTecnici takes its context through setContext, while DatiTecnici1 takes it through a
		// field set directly; each needs one before it loads.
		DatiTecnici.setContext(RuntimeEnvironment.getApplication());
		DatiTecnici.caricaImpostazioni();
		DatiTecnici1._context = RuntimeEnvironment.getApplication();
		DatiTecnici1.caricaImpostazioni();
		assertEquals("127.0.0.9", DatiTecnici1.Iplic1);
		assertEquals(DatiTecnici.Iplic1, DatiTecnici1.Iplic1);
		assertEquals(4000, DatiTecnici1.ServerPort1);
		assertEquals(DatiTecnici.ServerPort, DatiTecnici1.ServerPort1);
		assertEquals(150, DatiTecnici1.TimeConnessione1);
		assertEquals(DatiTecnici.TimeConnessione, DatiTecnici1.TimeConnessione1);
		assertEquals(900, DatiTecnici1.TimeoutConnessione1);
		assertEquals(DatiTecnici.TimeoutConnessione, DatiTecnici1.TimeoutConnessione1);
		assertEquals(4, DatiTecnici1.MinimoCartelle1);
		assertEquals(DatiTecnici.MinimoCartelle, DatiTecnici1.MinimoCartelle1);
		// Connessione is never set by the test; it only has to match between the two loaders.
		assertEquals(DatiTecnici.Connessione, DatiTecnici1.Connessione1);
		assertFalse(DatiTecnici1.AbilitaSuono1);
		assertFalse(DatiTecnici.AbilitaSuono);
	}

	@Test
	public void senzaNumeroTerminaleNonSalvaERestaAperta() {
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		scrivi(a, R.id.edtServer1, "127.0.0.1");
		// An empty terminal number is enough to refuse the whole save.
		scrivi(a, R.id.edtNumeroTerminale, "");
		a.findViewById(R.id.btnSalva).performClick();
		assertFalse(a.isFinishing());
		// The refused save writes no key at all, and the screen stays open.
		assertTrue(impostazioni().getAll().isEmpty());
		assertEquals("Impostazioni non salvate: numero terminale e codice sala devono essere numerici",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void esciChiudeSenzaSalvare() {
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		scrivi(a, R.id.edtServer1, "127.0.0.1");
		// Esci finishes the screen even with an edited field, and nothing reaches storage.
		a.findViewById(R.id.btnEsci).performClick();
		assertTrue(a.isFinishing());
		assertTrue(impostazioni().getAll().isEmpty());
	}
}
