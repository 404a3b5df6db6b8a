package unnamed

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Invoice as read from JSON. Every field is nullable with a default, so missing keys give 0, "",
 * or false. The total paid arrives as a string, not a number.
 */
data class Invoice(
    @JsonKey("id_fattura") val idFattura: Int? = 0,
    @JsonKey("codice_fattura") val codiceFattura: String? = "",
    @JsonKey("codiceacquisto") val codiceacquisto: String? = "",
    @JsonKey("stato_emissione") val statoEmissione: String? = "",
    @JsonKey("data_creazione") val dataCreazione: String? = "",
    @JsonKey("data_emissione") val dataEmissione: String? = "",
    @JsonKey("annullata") val annullata: Boolean? = false,
    @JsonKey("ordine_completato") val ordineCompletato: Boolean? = false,
    @JsonKey("notifica_s2s") val notificaS2s: Boolean? = false,
    @JsonKey("note") val note: String? = "",
    @JsonKey("totale_pagato") val totalePagato: String? = "",
    @JsonKey("movincom_id_contabile") val movincomIdContabile: Int? = 0,
    @JsonKey("movincom_id_autorizzazione") val movincomIdAutorizzazione: Int? = 0,
    @JsonKey("fiscal_code") val fiscalCode: String? = "",
    @JsonKey("user_name") val firstName: String? = "",
    @JsonKey("user_surname") val lastName: String? = ""
)
