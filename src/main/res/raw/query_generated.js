// The query language: a hand-written recursive-descent parser turning query text into SQL.
//
//   query  := term*                       terms are ANDed
//   term   := "(" query ")"               grouping (an unclosed group ends with the text, a stray ")" is skipped)
//           | "$" column op value         value: "quoted" (\" and \\ escapes) or a bare word
//           | "$" column ":=" name "(" args ")"   exists(b), locationBounds(s,w,n,e), reference(id)
//           | "quoted phrase" | word      matches any searchable column; "" matches everything
//   op     := ":" | "=" | "!=" | "<" | "<=" | ">" | ">="
//
// A column is looked up by id in the searchable columns; ":" asks its type's toSQL, the comparisons
// its toStrictSQL. A column of the records table itself (such as id) is compared as is.
// A term that cannot match (the type gives no SQL, or the column is neither) becomes false.
var parser = (function () {
    var FALSE = { sql: '0', parameters: [] };
    var SQL_OPERATORS = { ':': '=', '=': '=', '!=': '<>', '<': '<', '<=': '<=', '>': '>', '>=': '>=' };
    var RECORD_COLUMNS = ['id', 'createdAt', 'updatedAt', 'createdBy', 'updatedBy'];

    function Parser() {
    }

    Parser.prototype.parse = function (text) {
        return new Query(parseTerms({ text: String(text), at: 0 }, false));
    };

    function isSpace(ch) {
        return /\s/.test(ch);
    }

    function parseTerms(input, nested) {
        var terms = [];
        for (;;) {
            while (input.at < input.text.length && isSpace(input.text.charAt(input.at))) {
                input.at++;
            }
            if (input.at >= input.text.length) {
                return terms;
            }
            var ch = input.text.charAt(input.at);
            if (ch === ')') {
                input.at++;
                if (nested) {
                    return terms;
                }
            } else if (ch === '(') {
                input.at++;
                terms.push({ group: parseTerms(input, true) });
            } else {
                terms.push(parseColumnTerm(input) || { word: ch === '"' ? parseQuoted(input) : parseBare(input) });
            }
        }
    }

    function parseQuoted(input) {
        var text = input.text, value = '';
        input.at++;
        while (input.at < text.length && text.charAt(input.at) !== '"') {
            if (text.charAt(input.at) === '\\' && input.at + 1 < text.length) {
                input.at++;
            }
            value += text.charAt(input.at++);
        }
        input.at++;
        return value;
    }

    function parseBare(input) {
        var start = input.at;
        while (input.at < input.text.length && !/[\s()]/.test(input.text.charAt(input.at))) {
            input.at++;
        }
        return input.text.substring(start, input.at);
    }

    // Null (and nothing read) when the text here is not a column term, so it is read as a word.
    function parseColumnTerm(input) {
        var rest = input.text.substring(input.at);
        var match = /^\$([A-Za-z_][A-Za-z0-9_]*)(:=|:|=|!=|<=|>=|<|>)/.exec(rest);
        if (!match) {
            return null;
        }
        if (match[2] === ':=') {
            var call = /^([A-Za-z]+)\(([^()]*)\)/.exec(rest.substring(match[0].length));
            if (!call) {
                return null;
            }
            input.at += match[0].length + call[0].length;
            return { column: match[1], fn: call[1], args: call[2].split(',').map(function (arg) { return arg.trim(); }) };
        }
        input.at += match[0].length;
        var value = input.text.charAt(input.at) === '"' ? parseQuoted(input) : parseBare(input);
        return { column: match[1], op: match[2], value: value };
    }

    function Query(terms) {
        this.terms = terms;
    }

    // Null when nothing restricts the records, else {sql, parameters}.
    Query.prototype.toSQL = function (searchableColumns, spatialColumns, referenceColumns, timezone, currentUser) {
        var env = {
            searchable: toArray(searchableColumns),
            spatial: toArray(spatialColumns),
            reference: toArray(referenceColumns),
            timezone: String(timezone),
            currentUser: String(currentUser)
        };
        return termsSQL(this.terms, env);
    };

    // The spatial index tables the SQL of toSQL refers to.
    Query.prototype.toSpatialIndexes = function (spatialColumns) {
        var columns = toArray(spatialColumns), names = [];
        (function collect(terms) {
            terms.forEach(function (term) {
                if (term.group) {
                    collect(term.group);
                } else if (term.fn === 'locationBounds') {
                    var column = find(columns, term.column);
                    if (column && column.spatialIndex && names.indexOf(column.spatialIndex) < 0) {
                        names.push(column.spatialIndex);
                    }
                }
            });
        })(this.terms);
        return names;
    };

    function toArray(list) {
        return list ? Array.prototype.slice.call(list) : [];
    }

    function find(columns, id) {
        for (var i = 0; i < columns.length; i++) {
            if (columns[i].id === id) {
                return columns[i];
            }
        }
        return null;
    }

    function fromWrapper(wrapper) {
        return wrapper ? { sql: String(wrapper.SQL), parameters: toArray(wrapper.parameters) } : null;
    }

    function combine(parts, joiner) {
        if (parts.length === 1) {
            return parts[0];
        }
        return {
            sql: parts.map(function (part) { return '(' + part.sql + ')'; }).join(joiner),
            parameters: parts.reduce(function (all, part) { return all.concat(part.parameters); }, [])
        };
    }

    function termsSQL(terms, env) {
        var parts = terms.map(function (term) { return termSQL(term, env); })
            .filter(function (part) { return part !== null; });
        return parts.length ? combine(parts, ' AND ') : null;
    }

    function termSQL(term, env) {
        if (term.group) {
            return termsSQL(term.group, env);
        } else if (term.word !== undefined) {
            return wordSQL(term.word, env);
        } else if (term.fn) {
            return functionSQL(term, env);
        }
        var column = find(env.searchable, term.column);
        if (!column) {
            return RECORD_COLUMNS.indexOf(term.column) < 0 ? FALSE :
                { sql: term.column + ' ' + SQL_OPERATORS[term.op] + ' ?', parameters: [term.value] };
        }
        var scheme = column.scheme || null;
        if (term.op === ':') {
            return fromWrapper(column.type.toSQL(term.value, column.id, scheme, env.timezone, env.currentUser)) || FALSE;
        }
        var value = fromWrapper(column.type.toStrictSQL(term.value, scheme, env.timezone, env.currentUser));
        return value ? { sql: column.id + ' ' + SQL_OPERATORS[term.op] + ' ' + value.sql, parameters: value.parameters } : FALSE;
    }

    // Any searchable column matching the word.
    function wordSQL(word, env) {
        if (word === '') {
            return null;
        }
        var parts = env.searchable.map(function (column) {
            return fromWrapper(column.type.toSQL(word, column.id, column.scheme || null, env.timezone, env.currentUser));
        }).filter(function (part) { return part !== null; });
        return parts.length ? combine(parts, ' OR ') : FALSE;
    }

    function functionSQL(term, env) {
        var args = term.args, column;
        if (term.fn === 'exists' && (args[0] === 'true' || args[0] === 'false') &&
            (find(env.searchable, term.column) || RECORD_COLUMNS.indexOf(term.column) >= 0)) {
            return { sql: term.column + (args[0] === 'true' ? ' IS NOT NULL' : ' IS NULL'), parameters: [] };
        } else if (term.fn === 'locationBounds' && args.length === 4 && (column = find(env.spatial, term.column)) && column.spatialIndex) {
            var index = column.spatialIndex, bounds = args.map(Number);
            return {
                sql: index + '.minLatitude >= ? AND ' + index + '.maxLatitude <= ? AND ' +
                    index + '.minLongitude >= ? AND ' + index + '.maxLongitude <= ?',
                parameters: [bounds[0], bounds[2], bounds[1], bounds[3]]
            };
        } else if (term.fn === 'reference' && (column = find(env.reference, term.column)) && column.referenceColumn) {
            return { sql: column.referenceColumn + ' = ?', parameters: [args.join(',')] };
        }
        return FALSE;
    }

    return { Parser: Parser };
})();
