/*
 * Holds an invoice read by Gson, with each property bound to its JSON key through SerializedName.
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and keys
 * missing from the JSON keep 0, "" or false. An explicit JSON null still yields null. The key
 * user_name fills firstName and user_surname fills lastName. The amount totalePagato is kept as a
 * String.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class Invoice(
    @SerializedName("id_fattura") val idFattura: Int? = 0,
    @SerializedName("codice_fattura") val codiceFattura: String? = "",
    @SerializedName("codiceacquisto") val codiceacquisto: String? = "",
    @SerializedName("stato_emissione") val statoEmissione: String? = "",
    @SerializedName("data_creazione") val dataCreazione: String? = "",
    @SerializedName("data_emissione") val dataEmissione: String? = "",
    @SerializedName("annullata") val annullata: Boolean? = false,
    @SerializedName("ordine_completato") val ordineCompletato: Boolean? = false,
    @SerializedName("notifica_s2s") val notificaS2s: Boolean? = false,
    @SerializedName("note") val note: String? = "",
    @SerializedName("totale_pagato") val totalePagato: String? = "",
    @SerializedName("movincom_id_contabile") val movincomIdContabile: Int? = 0,
    @SerializedName("movincom_id_autorizzazione") val movincomIdAutorizzazione: Int? = 0,
    @SerializedName("fiscal_code") val fiscalCode: String? = "",
    @SerializedName("user_name") val firstName: String? = "",
    @SerializedName("user_surname") val lastName: String? = ""
)
