/*
 * Terminal mapping that discards any value and swallows every failure, so a chain ending in it
 * finishes with an empty result. A failure is logged only when it is an UnexpectedNetworkException
 * or not a NetworkException at all. It goes to the server log when one was given and to the
 * console otherwise.
 */
package by.pellevan.med.network;

import by.pellevan.med.LogLevel;
import by.pellevan.med.async.Mapping;
import by.pellevan.med.async.Result;
import by.pellevan.med.log.ConsoleLog;
import by.pellevan.med.log.ServerLog;

public class ReportNetworkErrors extends Mapping<Object, Void> {
    public ReportNetworkErrors(ServerLog serverLog) {
        _serverLog = serverLog;
    }

    public ReportNetworkErrors() {
        _serverLog = null;
    }

    @Override
    public Result<Void> map(Object it) throws Exception {
        return result();
    }

    @Override
    public Result<Void> recover(Exception exception) {
        // Example: BadResponseCodeException extends UnexpectedNetworkException, so a non-200 reply
        // is logged.
        if (exception instanceof UnexpectedNetworkException || !(exception instanceof NetworkException)) {
            if (this._serverLog == null)
                ConsoleLog.log(LogLevel.Error, "", exception);
            else
                this._serverLog.logException(exception, "ReportNetworkErrors");
        }
        return result();
    }

    /**
     * The unchecked cast lets one instance end chains of any value type; it works because map
     * never reads its argument.
     */
    public <Any> Mapping<Any, Void> errors() {
        return (Mapping<Any, Void>) this;
    }

    private final ServerLog _serverLog;
}
