/*
 * ChannelFactory only keeps the app metadata provider it is given.
 */
package mediation.adapters

/** The distribution channels of the host app. */
class Channels {
    class ChannelFactory(val appMetadataProvider: AppMetadataProvider)
}
