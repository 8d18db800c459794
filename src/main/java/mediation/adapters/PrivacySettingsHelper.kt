package mediation.adapters

/** Helps an adapter with the user's privacy settings; the AppLovin adapter keeps one but calls none of it. */
class PrivacySettingsHelper
