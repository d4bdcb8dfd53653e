// Expressions and templates.
//
// An expression is a JavaScript expression. In it, $<key> is parameters[<key>] (so $c0000001 is
// the value of column c0000001), record is parameters.record, environment is {timezone, locale};
// the globals _ (lodash), moment (with moment.tz) and Intl are at hand. moment's locale and default
// zone follow the environment.
// A template is text with {{ expression }} placeholders; a null or undefined value gives "".
var expr = (function () {
    var compiled = Object.create(null);

    function compile(source) {
        if (!compiled[source]) {
            var names = source.match(/\$[A-Za-z_][A-Za-z0-9_]*/g) || [];
            var body = 'var record = parameters.record;\n';
            names.forEach(function (name) {
                body += 'var ' + name + ' = parameters[' + JSON.stringify(name.substring(1)) + '];\n';
            });
            body += /\S/.test(source) ? 'return (' + source + '\n);' : 'return undefined;';
            compiled[source] = new Function('parameters', 'environment', body);
        }
        return compiled[source];
    }

    function applyEnvironment(environment) {
        if (environment.locale) {
            moment.locale(String(environment.locale).toLowerCase());
        }
        if (environment.timezone && moment.tz) {
            moment.tz.setDefault(environment.timezone);
        }
    }

    function evaluator(source) {
        var fn = compile(source);
        return function (parameters, environment) {
            environment = environment || {};
            applyEnvironment(environment);
            return fn(parameters || {}, environment);
        };
    }

    function template(source) {
        var parts = String(source).split(/\{\{([\s\S]*?)\}\}/).map(function (part, i) {
            return i % 2 ? evaluator(part) : part;
        });
        return function (parameters, environment) {
            return parts.map(function (part) {
                if (typeof part === 'string') {
                    return part;
                }
                var value = part(parameters, environment);
                return value === null || value === undefined ? '' : String(value);
            }).join('');
        };
    }

    return {
        expr: function (source) {
            return evaluator(String(source));
        },
        template: template
    };
})();
