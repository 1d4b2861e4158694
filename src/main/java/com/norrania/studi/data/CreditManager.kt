package com.norrania.studi.data

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CreditManager(context: Context) {

    /**
     * All credit state lives in these private preferences under the keys "credits" and
     * "lastCreditedDate".
     */
    private val sharedPreferences = context.getSharedPreferences("CreditPrefs", Context.MODE_PRIVATE)

    // Method to get the current date in YYYY-MM-DD format
    private fun getCurrentDate(): String {
        // Uses the device's default time zone, so the daily grant follows local midnight.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())  // Returns the current date as "YYYY-MM-DD"
    }

    // Method to grant credits: sets the balance to the given amount
    private fun grantCredits(amount: Int) {
        // Get current credits (value is not used)
        sharedPreferences.getInt("credits", 0)

        // Save the new credit value
        with(sharedPreferences.edit()) {
            // This replaces the balance, so 12 unused credits become 5 on a new day.
            putInt("credits", amount)
            apply()
        }
    }

    // Method to set the stored credits to the given amount
    fun addCredit(amount: Int): Boolean {
        // Overwrite the credits with the given amount
        with(sharedPreferences.edit()) {
           // This overwrites the balance rather than adding to it, so addCredit(3) on a balance of
           // 10 leaves 3.
           putInt("credits",amount)
            apply()
        }

        return true // Return true indicating success
    }

    // Method to deduct credits from the balance
    fun deductCredit(amount: Int): Boolean {
        // Get current credits
        val currentCredits = getCurrentCredits()

        // Check if the user has enough credits
        if (currentCredits >= amount) {
            // A balance of 5 minus 2 stores 3; if the amount exceeds the balance, nothing is
            // written.
            val newCredits = currentCredits - amount

            // Save the updated credits value after deduction
            with(sharedPreferences.edit()) {
                putInt("credits", newCredits)
                apply()
            }
            return true  // Return true indicating success
        } else {
            return false // Return false indicating insufficient credits
        }
    }

    // Method to retrieve the current credit value
    fun getCurrentCredits(): Int {
        return sharedPreferences.getInt("credits", 0)  // Returns 0 if no credits are found
    }

    // Method to check if user should receive daily credits
    fun grantDailyCredits(): Boolean {
        // Get the current date
        val currentDate = getCurrentDate()

        // Get the last credited date from SharedPreferences
        val lastCreditedDate = sharedPreferences.getString("lastCreditedDate", null)

        // Check if the current date is different from the last credited date
        if (currentDate != lastCreditedDate) {
            // It's a new day, so grant credits
            grantCredits(5)  // Set the balance to 5 credits

            // Store the current date as the last credited date
            with(sharedPreferences.edit()) {
                // A null date on first run also differs, so the first call grants. After this
                // write, later calls that day return false.
                putString("lastCreditedDate", currentDate)
                apply()
            }

            return true // Return true indicating credits were granted
        } else {
            return false // Return false indicating it's not a new day
        }
    }
}
